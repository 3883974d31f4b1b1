/*
 * Adapts the card operations of Mifare to the reader returned as third by getRfReaders(), next to
 * the injected SunmiService. Every override follows the same pattern as the Newland class: log,
 * call the reader, then return its status code, hex text or a rebuilt APDUResponse. The search
 * methods record "sucesso" or "falha" through saveStat, plus saveStatus for "mifare" and
 * "gn_mifare" with the caller's package name, before calling back. The listeners come from the
 * sdkgetnetinterfaces package, while hex conversion uses the Newland BytesUtils helper.
 */
package com.dalvivo.posdigital.service.mifare

import android.content.pm.PackageManager

import com.dalvivo.posdigital.mifare.APDUResponse
import com.dalvivo.posdigital.mifare.IMifareActivateCallback
import com.dalvivo.posdigital.mifare.IMifareCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.SunmiService
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassAndActiveListener
import com.dalvivo.sdkgetnetinterfaces.rfreader.OnPassListener
import com.newland.pos.sdk.util.BytesUtils

import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

/**
 * Sunmi implementation of Mifare. It always drives the reader held in getRfReaders().third, and the
 * init block hands the service and statistics repo to the base class fields.
 */
class MifareSunmi @Inject constructor(
    private val db: StatisticRepo,
    private val packageManager: PackageManager,
    private val sunmiService: SunmiService
) : Mifare() {
    /**
     * Class name, used as the Timber tag for all logging here.
     */
    private val tag: String = this.javaClass.name

    /**
     * Stores the injected service and repo in the inherited sunmiServiceMifare and dbMifare fields
     * while the object is being constructed.
     */
    init {
        sunmiServiceMifare = sunmiService
        dbMifare = db
    }

    /**
     * Reads the reply through getAPDURet, getSW1 and getSW2 and converts both status words with
     * toInt() to fill APDUResponse; a missing reader or a null reply returns null.
     */
    override fun exchangeAPDU(apdu: ByteArray): APDUResponse? {
        Timber.tag(tag).d("exchangeAPDU")
        val response = getRfReaders().third?.exchangeApdu(apdu) ?: return null
        val appResponse = APDUResponse()
        appResponse.apduRet = response.getAPDURet()
        appResponse.data = response.data
        appResponse.sw1 = response.getSW1().toInt()
        appResponse.sw2 = response.getSW2().toInt()
        Timber.tag(tag).d("exchangeAPDU  response = [%s]", appResponse.apduRet)
        return appResponse
    }

    override fun searchCard(userId: Int, callback: IMifareCallback) {
        Timber.tag(tag).d("searchCard")
        // Reset so a failed or skipped search does not leave the type from an earlier card.
        identifiedType = null
        // A null name from getNameForUid becomes the text "null" through the string template.
        val userPackageName = "${packageManager.getNameForUid(userId)}"

        // With no reader held, nothing is searched and the callback never fires.
        getRfReaders().third?.searchCard(object : OnPassListener.Stub() {
            override fun onCardPass(type: Int) {
                identifiedType = type
                // Statistics are saved first, then the card type is handed to the caller.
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
                callback.onCard(type)
            }

            override fun onFail(error: Int) {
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
                // The error code is sent as its decimal text.
                callback.onError(error.toString())
            }
        })
    }

    /**
     * Unlike searchCard, this leaves identifiedType as it was and returns the reader's activation
     * bytes on success.
     */
    override fun searchCardAndActivate(userId: Int, callback: IMifareActivateCallback) {
        Timber.tag(tag).d("searchCardAndActivate")
        val userPackageName = "${packageManager.getNameForUid(userId)}"

        getRfReaders().third?.searchCardAndActivate(object : OnPassAndActiveListener.Stub() {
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

            override fun onFail(error: Int) {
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
                callback.onError(error.toString())
            }
        })
    }

    /**
     * 1 is the key-type argument for key A and 2 for key B; the reader's status is returned as is,
     * and a missing reader makes !! throw a NullPointerException.
     */
    override fun authenticateSectorWithKeyA(sector: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateSectorWithKeyA sector = [%s]", sector)
        val response = getRfReaders().third?.authSector(sector, 1, key)
        Timber.tag(tag).d("authenticateSectorWithKeyA  response = [%s]", response)
        return response!!
    }

    /**
     * Block variant of the key A call with the same rules.
     */
    override fun authenticateBlockWithKeyA(block: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateBlockWithKeyA block = [%s]", block)
        val response = getRfReaders().third?.authBlock(block, 1, key)
        Timber.tag(tag).d("authenticateBlockWithKeyA  response = [%s]", response)
        return response!!
    }

    /**
     * Sector call with key-type argument 2.
     */
    override fun authenticateSectorWithKeyB(sector: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateSectorWithKeyB sector = [%s]", sector)
        val response = getRfReaders().third?.authSector(sector, 2, key)
        Timber.tag(tag).d("authenticateSectorWithKeyB  response = [%s]", response)
        return response!!
    }

    /**
     * Block call with key-type argument 2.
     */
    override fun authenticateBlockWithKeyB(block: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateBlockWithKeyB block = [%s]", block)
        val response = getRfReaders().third?.authBlock(block, 2, key)
        Timber.tag(tag).d("authenticateBlockWithKeyB  response = [%s]", response)
        return response!!
    }

    /**
     * Hex of the 16 read bytes (32 characters) is returned only when the status is 0; otherwise
     * null.
     */
    override fun readBlock(index: Int): String? {
        Timber.tag(tag).d("readBlock index = [%s]", index)
        val readData = ByteArray(16)
        val response = getRfReaders().third?.readBlock(index, readData)
        Timber.tag(tag).d("readBlock  response = [%s] readData = [%s]", response, readData.toString())
        return if (response != null && response == 0) BytesUtils.bytesToHex(readData) else null
    }

    /**
     * Hex input is uppercased with Locale.ROOT before hexToBytes, e.g. "ff00" gives "FF00", then
     * bytes 0xFF and 0x00; the status is returned via !!.
     */
    override fun writeBlock(index: Int, data: String): Int {
        Timber.tag(tag).d("writeBlock  index = [%s] data = [%s]", index, data)
        val response = getRfReaders().third?.writeBlock(index, BytesUtils.hexToBytes(data.uppercase(Locale.ROOT)))
        Timber.tag(tag).d("writeBlock  response = [%s]", response)
        return response!!
    }

    /**
     * The activation bytes written into the buffer are dropped; only the status is returned.
     */
    override fun activate(cardType: Int): Int {
        Timber.tag(tag).d("activate")
        val activateData = ByteArray(16)
        val response = getRfReaders().third?.activate(cardType, activateData)
        Timber.tag(tag).d("activate  response = [%s]", response)
        return response!!
    }

    /**
     * activate fills activateData, which is then passed to the reader's getCardSerialNo; the bytes
     * it returns are encoded as hex for the caller.
     */
    override fun getCardSerialNo(cardType: Int): String {
        Timber.tag(tag).d("getCardSerialNo")
        val activateData = ByteArray(16)
        getRfReaders().third?.activate(cardType, activateData)
        val data = getRfReaders().third?.getCardSerialNo(activateData)
        val uid = BytesUtils.bytesToHex(data)
        Timber.tag(tag).d("getCardSerialNo response = [%s]  uid = [%s]", data, uid)
        return uid
    }
}
