/*
 * Exposes a Mifare implementation to other processes as an IMifareService AIDL stub. Each stub
 * method logs the call through Timber under the class name, forwards its arguments unchanged to
 * the injected Mifare and returns that result. The two search methods also pass the caller's UID,
 * which MifareIngenico turns into a package name to attribute its statistics. The injected Mifare
 * is the only state, so every stub returned by getBinder works on the same instance.
 */
package com.dalvivo.posdigital.service.mifare

import android.os.Binder
import com.dalvivo.posdigital.mifare.APDUResponse
import com.dalvivo.posdigital.mifare.IMifareActivateCallback
import com.dalvivo.posdigital.mifare.IMifareCallback
import com.dalvivo.posdigital.mifare.IMifareService
import javax.inject.Inject
import timber.log.Timber

/**
 * The concrete Mifare is supplied by injection, so this stub works the same over any reader
 * implementation bound to that type.
 */
class MifareBinder @Inject constructor(private val mifare: Mifare) {

    /**
     * The fully qualified class name is used as the Timber tag for every log line written by the
     * stub methods below.
     */
    private val tag = javaClass.name


    /**
     * Obtain the MifareService binder backed by the injected Mifare
     *
     * @return IMifareService
     */
    fun getBinder(): IMifareService = object : IMifareService.Stub() {

        // A null APDU returns null at once without reaching the reader; otherwise Mifare's
        // response, which may itself be null, is passed back as is.
        override fun exchangeAPDU(apdu: ByteArray?): APDUResponse? {
            Timber.tag(tag).i("exchangeAPDU")
            apdu?.let { return mifare.exchangeAPDU(it) }
            return null
        }

        override fun activate(cardType: Int): Int {
            Timber.tag(tag).i("activate cardTye = [%d]", cardType)
            return mifare.activate(cardType)
        }

        override fun halt() {
            Timber.tag(tag).i("halt")
            return mifare.halt()
        }

        override fun getCardSerialNo(cardType: Int): String {
            Timber.tag(tag).i("getCardSerialNo")
            return mifare.getCardSerialNo(cardType)
        }

        // Binder.getCallingUid must be read here, while the binder thread is handling the incoming
        // transaction; read later or on another thread it would no longer identify the client app.
        override fun searchCard(callback: IMifareCallback) {
            Timber.tag(tag).i("searchCard")
            mifare.searchCard(Binder.getCallingUid(), callback)
        }

        // Same UID capture as searchCard, for the variant that reports the activation bytes
        // instead of the card type.
        override fun searchCardAndActivate(callback: IMifareActivateCallback) {
            Timber.tag(tag).i("searchCardAndActivate")
            mifare.searchCardAndActivate(Binder.getCallingUid(), callback)
        }

        override fun authenticateSectorWithKeyA(index: Int, key: ByteArray): Int {
            Timber.tag(tag).i("authenticateSectorWithKeyA index [%d] key [%s]", index, key)
            return mifare.authenticateSectorWithKeyA(index, key)
        }

        override fun authenticateBlockWithKeyA(index: Int, key: ByteArray): Int {
            Timber.tag(tag).i("authenticateBlockWithKeyA index [%d] key [%s]", index, key)
            return mifare.authenticateBlockWithKeyA(index, key)
        }

        override fun authenticateSectorWithKeyB(index: Int, key: ByteArray): Int {
            Timber.tag(tag).i("authenticateSectorWithKeyB index [%d] key [%s]", index, key)
            return mifare.authenticateSectorWithKeyB(index, key)
        }

        override fun authenticateBlockWithKeyB(index: Int, key: ByteArray): Int {
            Timber.tag(tag).i("authenticateBlockWithKeyB index [%d] key [%s]", index, key)
            return mifare.authenticateBlockWithKeyB(index, key)
        }

        override fun close() {
            Timber.tag(tag).i("close")
            return mifare.close()
        }

        override fun decrement(index: Int, value: Int): Int {
            Timber.tag(tag).i("decrement index [%d] value [%d]", index, value)
            return mifare.decrement(index, value)
        }

        override fun increment(index: Int, value: Int): Int {
            Timber.tag(tag).i("increment index [%d] value [%d]", index, value)
            return mifare.increment(index, value)
        }

        override fun isExist(): Boolean {
            Timber.tag(tag).i("isConnected")
            return mifare.isExist()
        }

        // A null result comes straight from Mifare; in MifareIngenico that happens on any nonzero
        // read status or when no reader is available.
        override fun readBlock(index: Int): String? {
            Timber.tag(tag).i("readBlock index [%d]", index)
            return mifare.readBlock(index)
        }

        override fun restore(index: Int): Int {
            Timber.tag(tag).i("restore index [%d]", index)
            return mifare.restore(index)
        }

        override fun transfer(index: Int): Int {
            Timber.tag(tag).i("transfer index [%d]", index)
            return mifare.transfer(index)
        }

        override fun writeBlock(index: Int, data: String): Int {
            Timber.tag(tag).i("writeBlock index [%d] data [%s]", index, data)
            return mifare.writeBlock(index, data)
        }
    }
}
