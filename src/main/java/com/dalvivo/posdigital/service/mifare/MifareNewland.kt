/*
 * Adapts the card operations of Mifare to the reader returned as first by getRfReaders(), next to
 * the injected NewlandService. Each synchronous override logs, forwards its arguments to that
 * reader and hands back the reader's status code, hex text or an APDUResponse. The two search
 * methods give the reader a listener that calls saveStat and then saveStatus for both "mifare" and
 * "gn_mifare", tagged with the calling app's package, and only then passes the result to the
 * caller's callback. The init block fills inherited fields with the injected service and repo
 * during construction.
 */
package com.dalvivo.posdigital.service.mifare

import android.content.pm.PackageManager

import br.com.dranomex.newland.newlandservice.rfreader.OnPassAndActiveListener
import br.com.dranomex.newland.newlandservice.rfreader.OnPassListener

import com.dalvivo.posdigital.mifare.APDUResponse
import com.dalvivo.posdigital.mifare.IMifareActivateCallback
import com.dalvivo.posdigital.mifare.IMifareCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.NewlandService
import com.newland.pos.sdk.util.BytesUtils

import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

/**
 * Newland implementation of Mifare. It always drives the reader held in getRfReaders().first, and the
 * init block hands the service and statistics repo to the base class fields.
 */
class MifareNewland @Inject constructor(
    private val db: StatisticRepo,
    private val packageManager: PackageManager,
    private val newlandService: NewlandService
) : Mifare() {
    /**
     * Class name, used as the Timber tag for every log line in this class.
     */
    private val tag: String = this.javaClass.name

    /**
     * Runs during construction, so the inherited newlandServiceMifare and dbMifare are already set
     * before any override below can be called on this instance.
     */
    init {
        newlandServiceMifare = newlandService
        dbMifare = db
    }

    /**
     * Copies apduRet, data, sw1 and sw2 from the reader's reply into the app-facing APDUResponse;
     * returns null when no reader is held or the reader gives no reply, so callers must handle
     * null as well as the status words.
     */
    override fun exchangeAPDU(apdu: ByteArray): APDUResponse? {
        Timber.tag(tag).d("exchangeAPDU")
        val response =
            getRfReaders().first?.exchangeApdu(apdu) ?: return null
        val appResponse = APDUResponse()
        appResponse.apduRet = response.apduRet
        appResponse.data = response.data
        appResponse.sw1 = response.sw1
        appResponse.sw2 = response.sw2
        Timber.tag(tag).d("exchangeAPDU  response = [%s]", appResponse.apduRet)
        return appResponse
    }

    override fun searchCard(userId: Int, callback: IMifareCallback) {
        Timber.tag(tag).d("searchCard")
        // Cleared before searching so a type from an earlier search does not remain; the listener
        // sets it on a pass and clears it again on failure.
        identifiedType = null
        // getNameForUid may return null, and the string template then yields the text "null",
        // which is what the statistics record for an unknown uid.
        val userPackageName = "${packageManager.getNameForUid(userId)}"

        // If no reader is held, the safe call skips the search entirely and neither listener
        // method, nor the caller's callback, is ever invoked.
        getRfReaders().first?.searchCard(object : OnPassListener.Stub() {
            override fun onCardPass(cardType: Int) {
                identifiedType = cardType
                // Statistics are written before callback.onCard, so they are recorded even if the
                // caller's callback throws.
                saveStat("sucesso")
                saveStatus(
                    "mifare",
                    "app_sucesso",
                    userPackageName
                )
                saveStatus(
                    "gn_mifare",
                    "app_sucesso",
                    userPackageName
                )
                callback.onCard(cardType)
            }

            override fun onFail(errorCode: Int) {
                identifiedType = null
                saveStat("falha")
                saveStatus(
                    "mifare",
                    "app_falha",
                    userPackageName
                )
                saveStatus(
                    "gn_mifare",
                    "app_falha",
                    userPackageName
                )
                // The reader's numeric error code reaches the caller as decimal text, e.g. 5
                // becomes "5".
                callback.onError(errorCode.toString())
            }
        })
    }

    /**
     * Same statistics flow as searchCard, but it leaves identifiedType untouched and forwards the
     * activation bytes instead of a card type.
     */
    override fun searchCardAndActivate(userId: Int, callback: IMifareActivateCallback) {
        Timber.tag(tag).d("searchCardAndActivate")
        val userPackageName = "${packageManager.getNameForUid(userId)}"

        getRfReaders().first?.searchCardAndActivate(object : OnPassAndActiveListener.Stub() {
            override fun onActivate(activateData: ByteArray) {
                Timber.tag(tag).d("onActivate")
                saveStat("sucesso")
                saveStatus(
                    "mifare",
                    "app_sucesso",
                    userPackageName
                )
                saveStatus(
                    "gn_mifare",
                    "app_sucesso",
                    userPackageName
                )
                callback.onActivate(activateData)
            }

            override fun onFail(errorCode: Int) {
                Timber.tag(tag).d("onFail")
                saveStat("falha")
                saveStatus(
                    "mifare",
                    "app_falha",
                    userPackageName
                )
                saveStatus(
                    "gn_mifare",
                    "app_falha",
                    userPackageName
                )
                callback.onError(errorCode.toString())
            }
        })
    }

    /**
     * Key A methods pass 1 and key B methods pass 2 as the reader's key-type argument. The
     * reader's status code is returned unchanged; if no reader is held, response is null and !!
     * throws a NullPointerException instead of returning a code.
     */
    override fun authenticateSectorWithKeyA(sector: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateSectorWithKeyA sector = [%s]", sector)
        val response =
            getRfReaders().first?.authSector(sector, 1, key)
        Timber.tag(tag).d("authenticateSectorWithKeyA  response = [%s]", response)
        return response!!
    }

    /**
     * Block-level counterpart of the sector call, with the same key-type value 1 and the same null
     * behaviour.
     */
    override fun authenticateBlockWithKeyA(block: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateBlockWithKeyA block = [%s]", block)
        val response =
            getRfReaders().first?.authBlock(block, 1, key)
        Timber.tag(tag).d("authenticateBlockWithKeyA  response = [%s]", response)
        return response!!
    }

    /**
     * Same as the key A sector call except the key-type argument is 2.
     */
    override fun authenticateSectorWithKeyB(sector: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateSectorWithKeyB sector = [%s]", sector)
        val response =
            getRfReaders().first?.authSector(sector, 2, key)
        Timber.tag(tag).d("authenticateSectorWithKeyB  response = [%s]", response)
        return response!!
    }

    /**
     * Same as the key A block call except the key-type argument is 2.
     */
    override fun authenticateBlockWithKeyB(block: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateBlockWithKeyB block = [%s]", block)
        val response =
            getRfReaders().first?.authBlock(block, 2, key)
        Timber.tag(tag).d("authenticateBlockWithKeyB  response = [%s]", response)
        return response!!
    }

    /**
     * The reader fills a 16-byte buffer; only a status of exactly 0 turns it into hex (16 bytes
     * give 32 characters), while any other status or a missing reader yields null.
     */
    override fun readBlock(index: Int): String? {
        Timber.tag(tag).d("readBlock index = [%s]", index)
        val readData = ByteArray(16)
        val response =
            getRfReaders().first?.readBlock(index, readData)
        Timber.tag(tag).d("readBlock  response = [%s] readData = [%s]", response, readData.toString())
        return if (response != null && response == 0) BytesUtils.bytesToHex(readData) else null
    }

    /**
     * data must be hex text; it is uppercased with Locale.ROOT before conversion, so "0a1b"
     * becomes "0A1B" and then the two bytes 0x0A and 0x1B. The status code is returned with the
     * same !! behaviour as the authenticate methods.
     */
    override fun writeBlock(index: Int, data: String): Int {
        Timber.tag(tag).d("writeBlock  index = [%s] data = [%s]", index, data)
        val response =
            getRfReaders().first?.writeBlock(index, BytesUtils.hexToBytes(data.uppercase(Locale.ROOT)))
        Timber.tag(tag).d("writeBlock  response = [%s]", response)
        return response!!
    }

    /**
     * The reader fills the 16-byte activation buffer, but only the status code is returned, with
     * the same !! behaviour as the authenticate methods.
     */
    override fun activate(cardType: Int): Int {
        Timber.tag(tag).d("activate")
        val activateData = ByteArray(16)
        val response =
            getRfReaders().first?.activate(cardType, activateData)
        Timber.tag(tag).d("activate  response = [%s]", response)
        return response!!
    }

    /**
     * Activates the card first so activateData holds the reader's activation bytes, then passes
     * that buffer to the reader's getCardSerialNo and returns the bytes it gives back as hex text.
     */
    override fun getCardSerialNo(cardType: Int): String {
        Timber.tag(tag).d("getCardSerialNo")
        val activateData = ByteArray(16)
        getRfReaders().first?.activate(cardType, activateData)
        val data = getRfReaders().first?.getCardSerialNo(activateData)
        val uid = BytesUtils.bytesToHex(data)
        Timber.tag(tag).d("getCardSerialNo response = [%s]  uid = [%s]", data, uid)
        return uid
    }
}
