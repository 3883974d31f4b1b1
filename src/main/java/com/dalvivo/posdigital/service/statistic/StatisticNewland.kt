/*
 * Serves device usage statistics to callers through IStatCallback: paper used on the printer and
 * success and failure counters for magnetic stripe, chip, NFC and Mifare reads, both overall and
 * per app. Counters are read as strings from StatisticRepo, a missing value is reported as "0",
 * and each result is wrapped in a StatResponse handed to callback.onStatistic. Paper use comes
 * from the printedPixels value of the Newland system statistics, measured against an offset that
 * resetPaperMeter stores, and getPaperStatus creates that offset on its first call. The two
 * aggregate methods fill one shared StatResponse, and the difference variant checks the caller's
 * package, reads the "gn_" prefixed counters and then deletes keys under that prefix.
 */
package com.dalvivo.posdigital.service.statistic

import android.content.Context
import br.com.dranomex.newland.newlandservice.systemstatistics.USystemStatistics
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.NewlandService
import com.dalvivo.posdigital.stat.IStatCallback
import com.dalvivo.posdigital.stat.StatResponse
import javax.inject.Inject
import kotlin.math.round
import timber.log.Timber

/**
 * Statistic implementation that pairs a key/value StatisticRepo with NewlandService; the Context
 * is used only to turn a caller uid into a package name.
 */
class StatisticNewland @Inject constructor(
    private val db: StatisticRepo,
    private val context: Context,
    private val newlandService: NewlandService
) : Statistic {

    /**
     * The class name is used as the Timber tag for every log line written here.
     */
    private val tag = this.javaClass.name
    /**
     * Holds the package name of the most recent caller of getAllStatisticsDifferenceByApp; it may
     * be null because getNameForUid can return null for an unknown uid.
     */
    private var userPackageName: String? = ""
    /**
     * Set only by resetPaperMeter, so it always holds the statistics object from the last reset,
     * not from the latest reading.
     */
    private var systemStat: USystemStatistics? = null

    /**
     * A single instance reused by both aggregate methods, so a callback that keeps a reference
     * sees its fields overwritten by the next aggregate call.
     */
    val statisticResponseAll = StatResponse()

    /**
     * Reports paper used since the last reset. The reading is the current printedPixels / 79.95 minus
     * the offset that resetPaperMeter stored under the same key.
     */
    override fun getPaperStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getPaperStatus")
        val offset = db.getStr("bob_offset_newland")
        val response = StatResponse()
        if (offset.isNotEmpty()) {
            try {
                // Both sides are truncated to whole units before subtracting, e.g. printedPixels
                // 7995 gives 7995 / 79.95 = 100, and with a stored offset of 40 the result is 60.
                val generalPaperLong =
                    getCentimeters(offset.toLong(), (newlandService.getSystemStatistics().printedPixels / 79.95).toLong())
                        .toLong()
                if (generalPaperLong == 0L)
                    response.setGeneralPaperStatus("0")
                else
                    response.setGeneralPaperStatus(generalPaperLong.toString())
            } catch (e: NumberFormatException) {
                Timber.tag(tag).d("Was not possible to convert offset to long -> $e")
                response.setGeneralPaperStatus("0")
            }
        } else {
            Timber.tag(tag).d("Was not possible to get offset")
            // With no offset yet, the current reading becomes the baseline and this call reports
            // "0"; if the service returns null, resetPaperMeter throws IllegalStateException,
            // which this method does not catch, so the callback is not invoked.
            resetPaperMeter()
            response.setGeneralPaperStatus("0")
        }
        callback.onStatistic(response)
    }

    override fun getAllAppPaperStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAppPaperStatus")
        // Reads the values under the "bob_app_" prefix and drops the final character of the
        // result; an empty result becomes "0".
        var response = db.getAllStr("bob_app_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        val statResponse = StatResponse()
        statResponse.setAppPaperStatus(response)
        callback.onStatistic(statResponse)
    }

    /**
     * Each general getter follows the same pattern: one fixed key, an empty string from getStr
     * replaced by "0", and one setter on a fresh StatResponse.
     */
    override fun getMagStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getMagStatus")
        var response = db.getStr("tarja_sucesso_geral")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralMagStatus(response)
        callback.onStatistic(statResponse)
    }

    override fun getMagStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getMagStatusFail")
        var response = db.getStr("tarja_falha_geral")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralMagStatusFail(response)
        callback.onStatistic(statResponse)
    }

    override fun getAllAppMagStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppMagStatus")
        val statResponse = StatResponse()
        statResponse.setAppMagStatus(getAllAppMagStatusDB())
        callback.onStatistic(statResponse)
    }

    override fun getAllAppMagStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppMagStatusFail")
        val statResponse = StatResponse()
        statResponse.setAppMagStatusFail(getAllAppMagStatusFailDB())
        callback.onStatistic(statResponse)
    }

    /**
     * The optional prefix is prepended to the key prefix, so passing "gn_" reads
     * "gn_tarja_app_sucesso_" instead of "tarja_app_sucesso_". The last character of the getAllStr
     * result is removed, e.g. "x;" becomes "x", and an empty result becomes "0". The other per-app
     * DB readers below work the same way with their own key prefixes.
     */
    fun getAllAppMagStatusDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}tarja_app_sucesso_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    fun getAllAppMagStatusFailDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}tarja_app_falha_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    override fun getChipStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getChipStatus")
        var response = db.getStr("chip_sucesso_geral")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralChipStatus(response)
        callback.onStatistic(statResponse)
    }

    override fun getChipStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getChipStatusFail")
        var response = db.getStr("chip_falha_geral")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralChipStatusFail(response)
        callback.onStatistic(statResponse)
    }

    override fun getAllAppChipStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppChipStatus")
        val statResponse = StatResponse()
        statResponse.setAppChipStatus(getAllAppChipStatusDB())
        callback.onStatistic(statResponse)
    }

    fun getAllAppChipStatusDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}chip_app_sucesso_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    override fun getAllAppChipStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppChipStatusFail")
        val statResponse = StatResponse()
        statResponse.setAppChipStatusFail(getAllAppChipStatusFailDB())
        callback.onStatistic(statResponse)
    }

    fun getAllAppChipStatusFailDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}chip_app_falha_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    override fun getNfcStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getNfcStatus")
        var response = db.getStr("nfc_sucesso_geral")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralNfcStatus(response)
        callback.onStatistic(statResponse)
    }

    override fun getNfcStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getNfcStatusFail")
        var response = db.getStr("nfc_falha_geral")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralNfcStatusFail(response)
        callback.onStatistic(statResponse)
    }

    override fun getAllAppNfcStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppNfcStatus")
        val statResponse = StatResponse()
        statResponse.setAppNfcStatus(getAllAppNfcStatusDB())
        callback.onStatistic(statResponse)
    }

    fun getAllAppNfcStatusDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}nfc_app_sucesso_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    override fun getAllAppNfcStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppNfcStatusFail")
        val statResponse = StatResponse()
        statResponse.setAppNfcStatusFail(getAllAppNfcStatusFailDB())
        callback.onStatistic(statResponse)
    }

    fun getAllAppNfcStatusFailDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}nfc_app_falha_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    /**
     * Unlike the other general counters, the Mifare keys carry no "_geral" suffix.
     */
    override fun getMifareStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getMifareStatus")
        var response = db.getStr("mifare_sucesso")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralMifareStatus(response)
        callback.onStatistic(statResponse)
    }

    override fun getMifareStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getMifareStatusFail")
        var response = db.getStr("mifare_falha")
        if (response.isEmpty()) {
            response = "0"
        }
        val statResponse = StatResponse()
        statResponse.setGeneralMifareStatusFail(response)
        callback.onStatistic(statResponse)
    }

    /**
     * In this class the Mifare per-app readers are reached only through the two aggregate methods,
     * as no callback method of their own calls them.
     */
    fun getAllAppMifareStatusDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}mifare_app_sucesso_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    fun getAllAppMifareStatusFailDB(gn_statistic: String = ""): String {
        var response = db.getAllStr("${gn_statistic}mifare_app_falha_")
        if (response.isEmpty()) {
            response = "0"
        } else {
            response = response.substring(0, response.length - 1)
        }
        return response
    }

    /**
     * All eight per-app fields of the shared response are overwritten on each call, so the result
     * never mixes values from an earlier call.
     */
    override fun getAllStatisticsByApp(callback: IStatCallback) {
        Timber.tag(tag).d("getAllStatisticsByApp")

        statisticResponseAll.setAppNfcStatus(getAllAppNfcStatusDB())
        statisticResponseAll.setAppNfcStatusFail(getAllAppNfcStatusFailDB())
        statisticResponseAll.setAppChipStatus(getAllAppChipStatusDB())
        statisticResponseAll.setAppChipStatusFail(getAllAppChipStatusFailDB())
        statisticResponseAll.setAppMagStatus(getAllAppMagStatusDB())
        statisticResponseAll.setAppMagStatusFail(getAllAppMagStatusFailDB())
        statisticResponseAll.setAppMifareStatus(getAllAppMifareStatusDB())
        statisticResponseAll.setAppMifareStatusFail(getAllAppMifareStatusFailDB())

        callback.onStatistic(statisticResponseAll)
    }

    /**
     * The uid is mapped to a package name and compared with getMDM_PACKAGE_NAME(); any other
     * caller, or a uid with no name, gets onError and the shared response is left unchanged.
     */
    override fun getAllStatisticsDifferenceByApp(userId: Int, callback: IStatCallback) {
        Timber.tag(tag).d("getAllStatisticsByApp")
        userPackageName = context.packageManager.getNameForUid(userId)
        // Only the MDM app may read and clear the "gn_" prefixed counters
        if (userPackageName.equals(getMDM_PACKAGE_NAME())) {
            statisticResponseAll.setAppNfcStatus(getAllAppNfcStatusDB("gn_"))
            statisticResponseAll.setAppNfcStatusFail(getAllAppNfcStatusFailDB("gn_"))
            statisticResponseAll.setAppChipStatus(getAllAppChipStatusDB("gn_"))
            statisticResponseAll.setAppChipStatusFail(getAllAppChipStatusFailDB("gn_"))
            statisticResponseAll.setAppMagStatus(getAllAppMagStatusDB("gn_"))
            statisticResponseAll.setAppMagStatusFail(getAllAppMagStatusFailDB("gn_"))
            statisticResponseAll.setAppMifareStatus(getAllAppMifareStatusDB("gn_"))
            statisticResponseAll.setAppMifareStatusFail(getAllAppMifareStatusFailDB("gn_"))

            // This runs only after all eight reads, so the values sent back are the ones read
            // before the keys under "gn_" are removed; moving it earlier would make the reads
            // return "0".
            db.deleteALLKeys("gn_")
            callback.onStatistic(statisticResponseAll)
        } else {
            callback.onError("Método não disponivel")
        }
    }

    /**
     * Subtracts the baseline from the current reading and rounds to two decimals, e.g. previous 40
     * and current 100 give round(60 * 100.0) / 100.0 = 60.0; a reading below the baseline gives a
     * negative value.
     */
    private fun getCentimeters(previousCentimeters: Long, currentCentimeters: Long): Double {
        return round((currentCentimeters - previousCentimeters) * 100.00) / 100.00
    }

    /**
     * Stores the current reading as the new paper baseline, so the next getPaperStatus counts from
     * zero. The division is truncated, e.g. printedPixels 1000 gives 1000 / 79.95 ≈ 12.5 and
     * stores "12".
     */
    override fun resetPaperMeter() {
        systemStat = newlandService.getSystemStatistics()
        if (systemStat != null) {
            val offset = (systemStat!!.printedPixels / 79.95).toLong()
            db.putStr("bob_offset_newland", offset.toString())
        } else {
            // Thrown to the caller when NewlandService returns no statistics; no offset is written
            // in that case.
            throw IllegalStateException("NEWLAND service isn't initiated")
        }
    }
}
