/*
 * Implements the Mifare card operations on top of an RF reader taken from the second element of
 * getRfReaders(). Each synchronous operation converts between the reader's types and the
 * service's: BytesValue holders for output bytes, hex strings for block data, and APDUResponse for
 * APDU replies. The two search methods are asynchronous. They resolve the caller's UID to a
 * package name and register a listener on the reader. That listener records statistics on pass or
 * fail before it notifies the client's callback. searchCard also keeps the inherited
 * identifiedType at the last detected card type, or null.
 */
package com.dalvivo.posdigital.service.mifare

import android.content.pm.PackageManager
import com.dalvivo.posdigital.mifare.APDUResponse
import com.dalvivo.posdigital.mifare.IMifareActivateCallback
import com.dalvivo.posdigital.mifare.IMifareCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.IngenicoService
import com.alnolix.lar.larlib.BytesUtil
import com.usdk.apiservice.aidl.data.BytesValue
import com.usdk.apiservice.aidl.rfreader.OnPassAndActiveListener
import com.usdk.apiservice.aidl.rfreader.OnPassListener
import java.util.Locale
import javax.inject.Inject
import timber.log.Timber

@Suppress("DEPRECATION")
class MifareIngenico @Inject constructor(
    private val db: StatisticRepo, private val packageManager: PackageManager,
    private val ingenicoService: IngenicoService
) : Mifare() {

    private val tag = javaClass.name


    /**
     * Hands the injected repository and service to the fields inherited from Mifare, so they are
     * set before any override runs.
     */
    init {
        dbMifare = db
        ingenicoServiceMifare = ingenicoService
    }

    override fun searchCard(userId: Int, callback: IMifareCallback) {
        Timber.tag(tag).d("searchCard")
        // Cleared before searching so a card type from an earlier search does not survive a search
        // that has not finished or has failed.
        identifiedType = null
        // getNameForUid may return null; Kotlin's toString on a null receiver then yields the text
        // "null", which is what the statistics receive.
        val userPackageName = packageManager.getNameForUid(userId).toString()
        // If no reader is available, the safe call skips the search entirely and neither callback
        // method is ever invoked.
        getRfReaders().second?.searchCard(object : OnPassListener.Stub() {
            override fun onCardPass(cardType: Int) {
                identifiedType = cardType
                saveStat("sucesso")
                saveStatus("mifare", "app_sucesso", userPackageName)
                saveStatus("gn_mifare", "app_sucesso", userPackageName)
                callback.onCard(cardType)
            }

            override fun onFail(error: Int) {
                identifiedType = null
                saveStat("falha")
                saveStatus("mifare", "app_falha", userPackageName)
                saveStatus("gn_mifare", "app_falha", userPackageName)
                // The reader's integer error code reaches the client as its decimal text, e.g.
                // error 3 arrives as "3".
                callback.onError(error.toString())
            }
        })
    }

    /**
     * Unlike searchCard, this path leaves identifiedType untouched and hands the client the
     * activation bytes instead of a card type.
     */
    override fun searchCardAndActivate(userId: Int, callback: IMifareActivateCallback) {
        Timber.tag(tag).d("searchCardAndActivate")
        val userPackageName = packageManager.getNameForUid(userId).toString()
        getRfReaders().second?.searchCardAndActivate(object : OnPassAndActiveListener.Stub() {
            override fun onActivate(bytes: ByteArray) {
                Timber.tag(tag).d("onActivate")
                saveStat("sucesso")
                saveStatus("mifare", "app_sucesso", userPackageName)
                saveStatus("gn_mifare", "app_sucesso", userPackageName)
                callback.onActivate(bytes)
            }

            override fun onFail(error: Int) {
                Timber.tag(tag).d("onFail")
                saveStat("falha")
                saveStatus("mifare", "app_falha", userPackageName)
                saveStatus("gn_mifare", "app_falha", userPackageName)
                callback.onError(error.toString())
            }
        })
    }

    /**
     * All four authenticate methods pass 1 for the key A variants and 2 for key B, and return the
     * reader's status; the !! throws NullPointerException when no reader is available.
     */
    override fun authenticateSectorWithKeyA(sector: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateSectorWithKeyA sector = [%s], key = [%s]", sector, key)
        val response = getRfReaders().second?.authSector(sector, 1, key)

        Timber.tag(tag).d("authenticateSectorWithKeyA  response = [%s]", response)
        return response!!
    }

    override fun authenticateBlockWithKeyA(block: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateBlockWithKeyA block = [%s], key = [%s]", block, key)
        val response = getRfReaders().second?.authBlock(block, 1, key)

        Timber.tag(tag).d("authenticateBlockWithKeyA  response = [%s]", response)
        return response!!
    }

    override fun authenticateSectorWithKeyB(sector: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateSectorWithKeyB sector = [%s], key = [%s]", sector, key)
        val response = getRfReaders().second?.authSector(sector, 2, key)

        Timber.tag(tag).d("authenticateSectorWithKeyB  response = [%s]", response)
        return response!!
    }

    override fun authenticateBlockWithKeyB(block: Int, key: ByteArray): Int {
        Timber.tag(tag).d("authenticateBlockWithKeyB block = [%s], key = [%s]", block, key)
        val response = getRfReaders().second?.authBlock(block, 2, key)
        Timber.tag(tag).d("authenticateBlockWithKeyB  response = [%s]", response)
        return response!!
    }

    override fun readBlock(index: Int): String? {
        Timber.tag(tag).d("readBlock index = [%s]", index)
        val readData = BytesValue()
        val response = getRfReaders().second?.readBlock(index, readData)
        Timber.tag(tag).d(
            "readBlock  response = [%s] readData = [%s]", response, readData.toString()
        )
        // Only status 0 yields data; any other status, or a missing reader, ends in null.
        response?.let {
            if (it == 0) {
                return BytesUtil.bytes2HexString(readData.data)
            }
        }
        return null
    }

    override fun writeBlock(index: Int, data: String): Int {
        Timber.tag(tag).d("writeBlock  index = [%s] data = [%s]", index, data)
        // Locale.ROOT keeps the uppercasing independent of the device locale, so hex letters map
        // the same everywhere before conversion to bytes.
        val response = getRfReaders().second?.writeBlock(index, BytesUtil.hexString2Bytes(data.uppercase(Locale.ROOT)))
        Timber.tag(tag).d("writeBlock  response = [%s]", response)
        return response!!
    }

    override fun activate(cardType: Int): Int {
        Timber.tag(tag).d("activate")
        val bytesValue = BytesValue()
        // The bytes written into bytesValue are discarded; callers get only the status code.
        val response = getRfReaders().second?.activate(cardType, bytesValue)
        Timber.tag(tag).d("activate  response = [%s]", response)
        return response!!
    }

    override fun exchangeAPDU(apdu: ByteArray): APDUResponse? {
        Timber.tag(tag).d("exchangeAPDU")
        // The elvis returns null both when no reader is available and when the exchange itself
        // returns null.
        val apduResponse = getRfReaders().second?.exchangeApdu(apdu) ?: return null
        val response = APDUResponse()
        response.apduRet = apduResponse.getAPDURet()
        response.data = apduResponse.data
        response.sw1 = apduResponse.getSW1()
        response.sw2 = apduResponse.getSW2()
        Timber.tag(tag).d("exchangeAPDU  response = [%s]", response.apduRet)
        return response
    }

    override fun getCardSerialNo(cardType: Int): String {
        Timber.tag(tag).d("getCardSerialNo")
        val uidT = BytesValue()
        // Activation goes through ingenicoService.rfReader directly and its status is ignored. The
        // bytes it leaves in uidT are then passed to the getRfReaders reader to obtain the serial
        // number, which is returned as a hex string.
        ingenicoService.rfReader.activate(cardType, uidT)
        val uid = getRfReaders().second?.getCardSerialNo(uidT.data)
        val uidString = BytesUtil.bytes2HexString(uid)
        Timber.tag(tag).d("getCardSerialNo response = [%s]  uid = [%s]", uid, uidString)
        return uidString
    }
}
