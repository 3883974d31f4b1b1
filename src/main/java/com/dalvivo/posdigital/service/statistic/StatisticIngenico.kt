/*
 * Reads card-reader and paper counters from a key-value store and passes each one to an
 * IStatCallback inside a StatResponse. Overall counters come from single keys read with getStr,
 * and an empty value becomes "0". Per-app counters come from getAllStr on a key prefix, with the
 * last character of the result removed. Paper use is the difference between a stored step offset
 * and the current Ingenico system statistic item (7, 3); resetPaperMeter writes that current value
 * back as the new offset. The two all-app methods share and overwrite one response object, and the
 * "gn_" variant deletes the keys it has just read.
 */
package com.dalvivo.posdigital.service.statistic

import android.content.Context
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.service.IngenicoService
import com.dalvivo.posdigital.stat.IStatCallback
import com.dalvivo.posdigital.stat.StatResponse
import javax.inject.Inject
import timber.log.Timber

class StatisticIngenico @Inject constructor(private val db: StatisticRepo,
                                            private val context: Context,
                                            private val ingenicoService: IngenicoService) : Statistic {
    /**
     * Written only by getAllStatisticsDifferenceByApp, where it holds the package name of the
     * calling uid; getNameForUid can return null, and a null name does not match a non-null
     * package name.
     */
    private var userPackageName : String? = ""
    private val tag: String? = javaClass.name

    /**
     * The same instance is filled and passed on by both getAllStatisticsByApp and
     * getAllStatisticsDifferenceByApp, so a callback that keeps the reference sees the values of
     * any later call.
     */
    val statisticResponseAll: StatResponse = StatResponse()

    override fun getMifareStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getMifareStatus")
        // An empty value is sent as "0", so the callback never gets an empty string; the other
        // fields of the new StatResponse keep their defaults.
        var statIDB = db.getStr("mifare_sucesso")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB

        val statIDBResponse = StatResponse()
        statIDBResponse.generalMifareStatus = statIDB

        callback.onStatistic(statIDBResponse)
    }

    override fun getMifareStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getMifareStatusFail")
        var statIDB = db.getStr("mifare_falha")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB

        val statIDBResponse = StatResponse()
        statIDBResponse.generalMifareStatusFail = statIDB

        callback.onStatistic(statIDBResponse)
    }

    fun getAllAppMifareStatusDB(gn_statistic: String = ""): String {
        // The default empty prefix reads the running per-app keys, and "gn_" reads the set that
        // getAllStatisticsDifferenceByApp clears. The last character of the joined result is
        // dropped, so "abc," would become "abc". An empty result becomes "0" before substring
        // runs, so length-1 is never -1.
        var statIDB = db.getAllStr("${gn_statistic}mifare_app_sucesso_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    fun getAllAppMifareStatusFailDB(gn_statistic: String = ""): String {
        // This is the same prefix read as the success version, with the failure key prefix; the
        // "gn_" keys are cleared together with it.
        var statIDB = db.getAllStr("${gn_statistic}mifare_app_falha_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    override fun getNfcStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getNfcStatus")
        var statIDB = db.getStr("nfc_sucesso_geral")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB
        val statIDBResponse = StatResponse()
        statIDBResponse.generalNfcStatus = statIDB

        callback.onStatistic(statIDBResponse)

    }

    fun getAllAppNfcStatusDB(gn_statistic: String = ""): String {
        // The NFC success prefix follows the same rules: the last character is dropped, and an
        // empty result becomes "0".
        var statIDB = db.getAllStr("${gn_statistic}nfc_app_sucesso_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    fun getAllAppNfcStatusFailDB(gn_statistic: String = ""): String {
        var statIDB = db.getAllStr("${gn_statistic}nfc_app_falha_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    override fun getAllAppNfcStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppNfcStatus")
        val statIDBResponse = StatResponse()
        // It is called with the default prefix, so it reports the running counters and never the
        // "gn_" set.
        statIDBResponse.appNfcStatus = getAllAppNfcStatusDB()

        callback.onStatistic(statIDBResponse)
    }

    override fun getNfcStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getNfcStatusFail")
        var statIDB = db.getStr("nfc_falha_geral")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB

        val statIDBResponse = StatResponse()
        statIDBResponse.generalNfcStatusFail = statIDB

        callback.onStatistic(statIDBResponse)
    }

    override fun getAllAppNfcStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppNfcStatusFail")
        val statIDBResponse = StatResponse()
        statIDBResponse.appNfcStatusFail = getAllAppNfcStatusFailDB()

        callback.onStatistic(statIDBResponse)
    }

    override fun getChipStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getChipStatusFail")
        var statIDB = db.getStr("chip_falha_geral")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB

        val statIDBResponse = StatResponse()
        statIDBResponse.generalChipStatusFail = statIDB

        callback.onStatistic(statIDBResponse)
    }

    override fun getAllAppChipStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppChipStatusFail")
        val statIDBResponse = StatResponse()
        statIDBResponse.appChipStatusFail = getAllAppChipStatusFailDB()

        callback.onStatistic(statIDBResponse)
    }

    override fun getChipStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getChipStatus")
        var statIDB = db.getStr("chip_sucesso_geral")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB

        val statIDBResponse = StatResponse()
        statIDBResponse.generalChipStatus = statIDB

        callback.onStatistic(statIDBResponse)
    }

    fun getAllAppChipStatusDB(gn_statistic: String = ""): String {
        // The chip success prefix is read the same way as the other per-app methods, and it is
        // also passed "gn_" by the difference method.
        var statIDB = db.getAllStr("${gn_statistic}chip_app_sucesso_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    fun getAllAppChipStatusFailDB(gn_statistic: String = ""): String {
        var statIDB = db.getAllStr("${gn_statistic}chip_app_falha_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB

    }

    override fun getAllAppChipStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppChipStatus")
        val statIDBResponse = StatResponse()
        statIDBResponse.appChipStatus = getAllAppChipStatusDB()

        callback.onStatistic(statIDBResponse)
    }

    override fun getMagStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getMagStatusFail")
        var statIDB = db.getStr("tarja_falha_geral")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB

        val statIDBResponse = StatResponse()
        statIDBResponse.generalMagStatusFail = statIDB

        callback.onStatistic(statIDBResponse)
    }

    override fun getAllAppMagStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppMagStatusFail")
        val statIDBResponse = StatResponse()
        statIDBResponse.appMagStatusFail = getAllAppMagStatusFailDB()

        callback.onStatistic(statIDBResponse)
    }

    fun getAllAppMagStatusDB(gn_statistic: String = ""): String {
        // The magnetic-stripe counters use the "tarja_" key family, both here and in the general
        // keys read by getMagStatus.
        var statIDB = db.getAllStr("${gn_statistic}tarja_app_sucesso_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    fun getAllAppMagStatusFailDB(gn_statistic: String = ""): String {
        var statIDB = db.getAllStr("${gn_statistic}tarja_app_falha_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    override fun getAllAppMagStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAllAppMagStatus")
        val statIDBResponse = StatResponse()
        statIDBResponse.appMagStatus = getAllAppMagStatusDB()

        callback.onStatistic(statIDBResponse)
    }

    override fun getMagStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getMagStatus")
        var statIDB = db.getStr("tarja_sucesso_geral")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB

        val statIDBResponse = StatResponse()
        statIDBResponse.generalMagStatus = statIDB

        callback.onStatistic(statIDBResponse)
    }

    fun getAllAppPaperStatusDB(): String {
        // It has no prefix parameter, so paper counters appear in neither all-app response and are
        // not removed by deleteALLKeys("gn_").
        var statIDB = db.getAllStr("bob_app_")
        statIDB = if (statIDB.isEmpty()) "0"
        else statIDB.substring(0, statIDB.length-1)
        return statIDB
    }

    override fun getAllAppPaperStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getAppPaperStatus")
        val statIDBResponse = StatResponse()
        statIDBResponse.appPaperStatus = getAllAppPaperStatusDB()

        callback.onStatistic(statIDBResponse)
    }

    override fun getPaperStatus(callback: IStatCallback) {
        Timber.tag(tag).d("getPaperStatus")
        // This is the step count saved by the last resetPaperMeter call.
        val statIDB = db.getStr("bob_offset_apos")

        val statIDBResponse = StatResponse()
        // When no offset is stored, the else branch calls resetPaperMeter to set a baseline and
        // reports "0" for this call.
        if (statIDB.isNotEmpty()) {
            try {
                val previousSteps = statIDB.toLong()
                val systemStatistics = ingenicoService.systemStatistics
                // This is the same item resetPaperMeter stores, so the difference counts printer
                // steps since the last reset.
                val statisticItem = systemStatistics.getStatisticItem(7, 3)
                val currentSteps = statisticItem.value
                val centimeters = getCentimeters(previousSteps, currentSteps.toLong())
                // An exact zero is sent as "0" instead of Double.toString's "0.0". A negative
                // result, when the current count is below the offset, is passed on as a negative
                // string.
                if (centimeters == 0.0) statIDBResponse.generalPaperStatus = "0"
                else statIDBResponse.generalPaperStatus = centimeters.toString()
            } catch (e: NumberFormatException) {
                Timber.tag(tag).d("Was not possible to convert offset to long -> $e")
                statIDBResponse.generalPaperStatus = "0"
            }
        } else {
            Timber.tag(tag).d("Was not possible to get offset")
            resetPaperMeter()
            statIDBResponse.generalPaperStatus = "0"
        }

        callback.onStatistic(statIDBResponse)
    }

    /**
     * All eight fields use the default prefix and nothing is deleted, so repeated calls return the
     * same totals until the counters change.
     */
    override fun getAllStatisticsByApp(callback: IStatCallback) {
        Timber.tag(tag).d("getAllStatisticsByApp")

        statisticResponseAll.appNfcStatus = getAllAppNfcStatusDB()
        statisticResponseAll.appNfcStatusFail = getAllAppNfcStatusFailDB()
        statisticResponseAll.appChipStatus = getAllAppChipStatusDB()
        statisticResponseAll.appChipStatusFail = getAllAppChipStatusFailDB()
        statisticResponseAll.appMagStatus = getAllAppMagStatusDB()
        statisticResponseAll.appMagStatusFail = getAllAppMagStatusFailDB()
        statisticResponseAll.appMifareStatus = getAllAppMifareStatusDB()
        statisticResponseAll.appMifareStatusFail = getAllAppMifareStatusFailDB()

        callback.onStatistic(statisticResponseAll)
    }

    override fun getAllStatisticsDifferenceByApp(userId: Int, callback: IStatCallback) {
        Timber.tag(tag).d("getAllStatisticsDifferenceByApp")

        // getNameForUid turns the caller's uid into its package name, and it returns null for a
        // uid that has no package.
        userPackageName = context.packageManager.getNameForUid(userId)

        // Only a caller whose package matches getMDM_PACKAGE_NAME() (case-sensitive, since
        // ignoreCase is false) gets data; any other caller gets onError with no reads or deletes.
        if(userPackageName.equals(getMDM_PACKAGE_NAME(), false)) {
            statisticResponseAll.appNfcStatus = getAllAppNfcStatusDB("gn_")
            statisticResponseAll.appNfcStatusFail = getAllAppNfcStatusFailDB("gn_")
            statisticResponseAll.appChipStatus = getAllAppChipStatusDB("gn_")
            statisticResponseAll.appChipStatusFail = getAllAppChipStatusFailDB("gn_")
            statisticResponseAll.appMagStatus = getAllAppMagStatusDB("gn_")
            statisticResponseAll.appMagStatusFail = getAllAppMagStatusFailDB("gn_")
            statisticResponseAll.appMifareStatus = getAllAppMifareStatusDB("gn_")
            statisticResponseAll.appMifareStatusFail = getAllAppMifareStatusFailDB("gn_")

            // The "gn_" keys are deleted after all eight reads and before the callback. A second
            // call then returns "0" for every prefix that has not been written again in between.
            db.deleteALLKeys("gn_")

            callback.onStatistic(statisticResponseAll)
        }else{
            callback.onError("Método não disponivel")
        }
    }

    // Converts the step difference to centimetres, rounded to two decimals.
    private fun getCentimeters(previousSteps: Long, currentSteps: Long): Double {
        // Each step counts as 0.127, divided by 10 and rounded with rint to hundredths: previous
        // 1000 and current 1800 give 800 × 0.127 = 101.6, then 10.16, then 1016.0 after × 100, and
        // rint/100 gives 10.16.
        return Math.rint((currentSteps * 0.127 - previousSteps * 0.127) / 10 * 100) / 100
    }

    /**
     * This stores the current value of item (7, 3) under "bob_offset_apos", so getPaperStatus
     * reports "0" until the count moves on. getPaperStatus also calls it when no offset exists.
     */
    override fun resetPaperMeter() {
        Timber.i("Reset do bobinometro do APOS")
        val systemStatistics = ingenicoService.systemStatistics
        val statisticItem = systemStatistics.getStatisticItem(7, 3)
        db.putStr("bob_offset_apos", statisticItem.value)
    }
}
