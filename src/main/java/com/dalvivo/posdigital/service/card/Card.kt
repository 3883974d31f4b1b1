/*
 * Shared base for card readers: subclasses supply search and stopAllReaders, and the helpers here
 * build the reader command and decode its output. A search names readers by the codes "1" (MAG),
 * "2" (chip) and "3" (NFC); convertSearchTypeToCheckEventCommand turns that list into a
 * four-character flag string. When a card is detected, parseCheckEventOutputToCardResponse maps
 * the raw output to a CardResponse, reading magnetic tracks from fixed offsets. saveStatus keeps
 * per-key usage counters in a StatisticRepo.
 */
package com.dalvivo.posdigital.service.card

import com.dalvivo.posdigital.card.CardResponse
import com.dalvivo.posdigital.card.ICardCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import timber.log.Timber

abstract class Card {
    val pan = "PAN"
    val track1 = "TRACK1"
    val track2 = "TRACK2"
    val track3 = "TRACK3"
    val serviceCode = "SERVICE_CODE"
    val expiredDate = "EXPIRED_DATE"
    val readMagError = -1

    val tag = this.javaClass.name

    abstract fun search(userId: Int, timeout: Long, searchType: Array<String>, callback: ICardCallback)
    abstract fun stopAllReaders(userId: Int)

    /**
     * Each search helper wraps a single reader code in an array and delegates to the subclass's
     * search with the same userId, timeout and callback.
     */
    fun searchMag(userId: Int, timeout: Long, callback: ICardCallback) {
        Timber.tag(tag).d("searchMag")
        val searchType = arrayOf("1")
        search(userId, timeout, searchType, callback)
    }

    fun searchChip(userId: Int, timeout: Long, callback: ICardCallback) {
        Timber.tag(tag).d("searchChip")
        val searchType = arrayOf("2")
        search(userId, timeout, searchType, callback)
    }

    fun searchNFC(userId: Int, timeout: Long, callback: ICardCallback) {
        Timber.tag(tag).d("searchNFC")
        val searchType = arrayOf("3")
        search(userId, timeout, searchType, callback)
    }

    /**
     * @return "0123" where
     * 0 position is always set to 0;
     * 1 position is set to 1 to enable MAG reader
     * 2 position is set to 1 to enable CHIP reader
     * 3 position is set to 1 to enable CONTACTLESS reader
     */
    protected fun convertSearchTypeToCheckEventCommand(searchType: Array<out String>): String {
        // Codes other than "1" to "3" are ignored and duplicates change nothing; an empty array
        // yields "0000", and ["3","1"] yields "0101".
        val enableMagReader = searchType.contains("1")
        val enableChipReader = searchType.contains("2")
        val enableContactlessReader = searchType.contains("3")

        fun toString(boolean: Boolean): String = if (boolean) "1" else "0"

        val zero = "0"
        val one = toString(enableMagReader)
        val two = toString(enableChipReader)
        val three = toString(enableContactlessReader)

        val stringBuilder = StringBuilder()
        stringBuilder.append(zero)
        stringBuilder.append(one)
        stringBuilder.append(two)
        stringBuilder.append(three)

        Timber.tag(tag).d("convertSearchTypeToCheckEventCommand [%s]", stringBuilder)

        return stringBuilder.toString()
    }

    /**
     * The first character of the check event output tells the card type:
     * "1" MAG, "2" CHIP, "3" NFC.
     */
    protected fun parseCheckEventOutputToCardResponse(output: String): CardResponse {
        // An empty output throws StringIndexOutOfBoundsException here; any first character other
        // than "1", "2" or "3" throws the RuntimeException below.
        val cardType = output[0].toString()

        return when (cardType) {
            "1" -> parseCheckEventOutputMAGToCardResponse(output)
            "2" -> getCardResponseCHIP()
            "3" -> getCardResponseNFC()
            else -> throw RuntimeException("Check event sent a wrong type")
        }
    }

    /**
     * Track 1 length is read at 1..3 and track 2 length at 79..81; PAN, expiry date and
     * service code are taken from track 1, or from track 2 when track 1 is empty.
     */
    private fun parseCheckEventOutputMAGToCardResponse(output: String): CardResponse {
        // Each length is two decimal digits: "05" at indexes 1..2 makes track 1 the five
        // characters starting at index 3; non-digits throw NumberFormatException.
        val track1Length = output.substring(1, 3).toInt()
        val track1 = if (track1Length > 0)  output.substring(3, 3 + track1Length) else ""

        // Track 2's length sits at fixed index 79 regardless of track 1's length, so the output
        // must reach at least index 80.
        val track2Length = output.substring(79, 81).toInt()
        val track2 = if (track2Length > 0) output.substring(81, 81 + track2Length) else ""

        val pan: String
        val expireDate: String
        val serviceCode: String

        when {
            track1Length > 0 -> {
                // PAN is the first 16 characters, so the track must hold at least 16; for
                // "...^2512101..." the expiry is "2512" and the service code "101". With no '^'
                // the index is -1 and characters 0..3 and 4..6 are taken.
                pan = track1.substring(0, 16)
                val indexOfLastCircumflex = track1.lastIndexOf("^")
                expireDate = track1.substring(indexOfLastCircumflex + 1, indexOfLastCircumflex + 5)
                serviceCode = track1.substring(indexOfLastCircumflex + 5, indexOfLastCircumflex + 8)
            }
            track2Length > 0 -> {
                pan = track2.substring(0, 16)
                // Track 2 follows the same layout with '=' as the separator, and is used only when
                // track 1 is empty.
                val indexOfLastCircumflex = track2.lastIndexOf("=")
                expireDate = track2.substring(indexOfLastCircumflex + 1, indexOfLastCircumflex + 5)
                serviceCode = track2.substring(indexOfLastCircumflex + 5, indexOfLastCircumflex + 8)
            }
            else -> {
                // With both lengths zero a MAG response is still returned, holding empty tracks
                // and fields.
                pan = ""
                expireDate = ""
                serviceCode = ""
            }
        }

        return getCardResponseMAG(track1, track2, pan, expireDate, serviceCode)
    }

    /**
     * Chip and NFC responses carry only the type; PAN, tracks and dates stay unset.
     */
    protected fun getCardResponseNFC(): CardResponse {
        val cardResponse = CardResponse()
        cardResponse.setType("3")
        return cardResponse
    }

    protected fun getCardResponseCHIP(): CardResponse {
        val cardResponse = CardResponse()
        cardResponse.setType("2")
        return cardResponse
    }

    protected fun getCardResponseMAG(
        track1: String?, track2: String?, pan: String?, expireDate: String?, serviceCode: String?)
    : CardResponse {
        val cardResponse = CardResponse()
        cardResponse.setType("1")
        cardResponse.setPan(pan)
        cardResponse.setExpireDate(expireDate)
        cardResponse.setServiceCode(serviceCode)
        cardResponse.setTrack1(track1)
        cardResponse.setTrack2(track2)

        return cardResponse
    }

    /**
     * Counter key is type_status_pkgName, e.g. type "2", status "ok" gives "2_ok_geral"; a stored
     * "4" becomes "5", a missing or empty value starts at 1, and a non-numeric one throws
     * NumberFormatException.
     */
    protected fun saveStatus(db: StatisticRepo, type: String, status: String, pkgName: String = "geral") {
        val key = type + "_" + status + "_" + pkgName
        val v = db.getStr(key)
        val n = (if (!v.isNullOrEmpty()) v.toLong() else 0L) + 1
        db.putStr(key, n.toString())
    }
}
