/*
 * Base for contactless card access on three terminal vendors. Whichever vendor service field is
 * set picks the RF reader, with Newland checked first, then Ingenico, then Sunmi; that reader is
 * fetched from the service once and cached. Subclasses supply activation, authentication and block
 * I/O, while the shared value-block operations, halt, close and presence checks here dispatch to
 * the cached reader. Usage counters are stored as decimal strings in a StatisticRepo that must be
 * assigned before any counter is saved.
 */
package com.dalvivo.posdigital.service.mifare

import android.os.IInterface
import br.com.dranomex.newland.newlandservice.rfreader.URFReader as NewlandRfReader
import com.dalvivo.posdigital.mifare.APDUResponse
import com.dalvivo.posdigital.mifare.IMifareActivateCallback
import com.dalvivo.posdigital.mifare.IMifareCallback
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.IngenicoService
import com.dalvivo.posdigital.service.service.NewlandService
import com.dalvivo.posdigital.service.service.SunmiService
import com.dalvivo.sdkgetnetinterfaces.rfreader.URFReader as SunmiRfReader
import com.usdk.apiservice.aidl.rfreader.URFReader
import timber.log.Timber

abstract class Mifare {

    /**
     * Uses the runtime class, so logs are tagged with the concrete subclass name.
     */
    private val tag = javaClass.name

    /**
     * Per-vendor reader caches, filled on first use and not cleared anywhere here; replacing a
     * service afterwards keeps returning the earlier reader.
     */
    private var rfReaderNewLandCache: NewlandRfReader? = null
    private var rfReaderAposCache: URFReader? = null
    private var rfReaderSunmiCache: SunmiRfReader? = null

    /**
     * Must be set before saveStat or saveStatus; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dbMifare: StatisticRepo

    lateinit var userPackageName: String

    var newlandServiceMifare: NewlandService? = null
    var ingenicoServiceMifare: IngenicoService? = null
    var sunmiServiceMifare: SunmiService? = null

    // Only the slot of the vendor whose service is set holds a reader
    fun getRfReaders(): Triple<NewlandRfReader?, URFReader?, SunmiRfReader?> =
        when {
            // Checked in this order; with no service set, the else branch still calls
            // getRfReaderSunmi, which then throws NullPointerException at its !!, so some service
            // must be set first.
            newlandServiceMifare != null -> Triple(getRfReaderNewLand(), null, null)
            ingenicoServiceMifare != null -> Triple(null, getRfReaderAPOS(), null)
            else -> Triple(null, null, getRfReaderSunmi())
        }

    /**
     * Unlike getRfReaders, returns null without touching any reader when no service is set;
     * otherwise it is the same cached reader typed as IInterface.
     */
    val rfReader: IInterface? get() = when {
        newlandServiceMifare != null -> getRfReaders().first
        ingenicoServiceMifare != null -> getRfReaders().second
        sunmiServiceMifare != null -> getRfReaders().third
        else -> null
    }

    var identifiedType: Int? = null

    /**
     * Returns the cached reader, or reads it from the service and caches it; if the service is
     * null or returns null, !! throws NullPointerException and the cache stays null, so the next
     * call retries. The two getters below follow the same pattern.
     */
    private fun getRfReaderAPOS(): URFReader {
        val rfReader = rfReaderAposCache
        return if (rfReader != null) {
            rfReader
        } else {
            rfReaderAposCache = ingenicoServiceMifare?.rfReader
            rfReaderAposCache!!
        }
    }

    private fun getRfReaderNewLand(): NewlandRfReader {
        val rfReader = rfReaderNewLandCache
        return if (rfReader != null) {
            rfReader
        } else {
            rfReaderNewLandCache = newlandServiceMifare?.getRfReader()
            rfReaderNewLandCache!!
        }
    }

    private fun getRfReaderSunmi(): SunmiRfReader {
        val rfReader = rfReaderSunmiCache
        return if (rfReader != null) {
            rfReader
        } else {
            rfReaderSunmiCache = sunmiServiceMifare?.getRfReader()
            rfReaderSunmiCache!!
        }
    }

    abstract fun activate(cardType: Int): Int

    abstract fun getCardSerialNo(cardType: Int): String

    abstract fun exchangeAPDU(apdu: ByteArray): APDUResponse?

    abstract fun readBlock(index: Int): String?

    abstract fun writeBlock(index: Int, data: String): Int

    abstract fun searchCard(userId: Int, callback: IMifareCallback)

    abstract fun searchCardAndActivate(userId: Int, callback: IMifareActivateCallback)

    abstract fun authenticateBlockWithKeyA(block: Int, key: ByteArray): Int

    abstract fun authenticateBlockWithKeyB(block: Int, key: ByteArray): Int

    abstract fun authenticateSectorWithKeyA(sector: Int, key: ByteArray): Int

    abstract fun authenticateSectorWithKeyB(sector: Int, key: ByteArray): Int

    /**
     * decrement, increment, restore and transfer choose the reader with the same precedence as
     * getRfReaders and return the vendor call's Int result unchanged.
     */
    fun decrement(index: Int, value: Int): Int {
        Timber.tag(tag).d("decreaseValue index = [%s], value = [%s]", index, value)
        // The !! on the when result throws NullPointerException if the safe call yields null.
        val response = when {
            newlandServiceMifare != null -> getRfReaders().first?.decreaseValue(index, value)
            ingenicoServiceMifare != null -> getRfReaders().second?.decreaseValue(index, value)
            else -> getRfReaders().third?.decreaseValue(index, value)
        }!!
        Timber.tag(tag).d("decrement  response = [%s]", response)
        return response
    }

    fun increment(index: Int, value: Int): Int {
        Timber.tag(tag).d("increment index = [%s], value = [%s]", index, value)
        val response = when {
            newlandServiceMifare != null -> getRfReaders().first?.increaseValue(index, value)
            ingenicoServiceMifare != null -> getRfReaders().second?.increaseValue(index, value)
            else -> getRfReaders().third?.increaseValue(index, value)
        }!!
        Timber.tag(tag).d("increment  response = [%s]", response)
        return response
    }

    fun restore(index: Int): Int {
        Timber.tag(tag).d("restore index = [%s]", index)
        val response = when {
            newlandServiceMifare != null -> getRfReaders().first?.restoreRAM(index)
            ingenicoServiceMifare != null -> getRfReaders().second?.restoreRAM(index)
            else -> getRfReaders().third?.restoreRAM(index)
        }!!
        Timber.tag(tag).d("restore  response = [%s]", response)
        return response
    }

    fun transfer(index: Int): Int {
        Timber.tag(tag).d("transfer index = [%s]", index)
        val response = when {
            newlandServiceMifare != null -> getRfReaders().first?.transferRAM(index)
            ingenicoServiceMifare != null -> getRfReaders().second?.transferRAM(index)
            else -> getRfReaders().third?.transferRAM(index)
        }!!
        Timber.tag(tag).d("transfer  response = [%s]", response)
        return response
    }

    /**
     * Only stops the reader's card search; it does not release the cached reader or clear any
     * field.
     */
    fun close() {
        Timber.tag(tag).d("close")
        when {
            newlandServiceMifare != null -> getRfReaders().first?.stopSearch()
            ingenicoServiceMifare != null -> getRfReaders().second?.stopSearch()
            else -> getRfReaders().third?.stopSearch()
        }
    }

    /**
     * Counter key is prefixed, e.g. saveStat("ok") increments "mifare_ok".
     */
    fun saveStat(status: String) {
        incByOneAndSave("mifare_$status")
    }

    /**
     * Key joins three parts with underscores; saveStatus("read", "ok") uses pkgName "geral",
     * giving "read_ok_geral".
     */
    fun saveStatus(type: String, status: String, pkgName: String = "geral") {
        incByOneAndSave("${type}_${status}_${pkgName}")
    }

    /**
     * Read-increment-write on a string value: empty counts as 0, so the first save stores "1" and
     * a stored "41" becomes "42"; non-numeric text makes toLong throw NumberFormatException.
     * Nothing here synchronizes the read and the write.
     */
    private fun incByOneAndSave(key: String) {
        val str = dbMifare.getStr(key)
        var longValue = 1L
        if (str.isNotEmpty()) {
            val oldValue = str.toLong()
            longValue += oldValue
        }
        dbMifare.putStr(key, longValue.toString())
    }

    fun isExist(): Boolean {
        Timber.tag(tag).d("isExist")
        return when {
            // The elvis returns false when the chained call produces null.
            newlandServiceMifare != null -> getRfReaders().first?.isExist() ?: false
            ingenicoServiceMifare != null -> getRfReaders().second?.isExist() ?: false
            else -> getRfReaders().third?.isExist() ?: false
        }
    }

    /**
     * Forwards to the selected reader's halt and, like close, discards whatever it returns.
     */
    fun halt() {
        Timber.tag(tag).d("halt")
        when {
            newlandServiceMifare != null -> getRfReaders().first?.halt()
            ingenicoServiceMifare != null -> getRfReaders().second?.halt()
            else -> getRfReaders().third?.halt()
        }
    }

}
