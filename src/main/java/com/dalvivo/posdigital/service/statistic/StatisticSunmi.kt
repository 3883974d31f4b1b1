/*
 * Serves card-reader and paper counters kept as strings in StatisticRepo, and answers each query
 * through an IStatCallback rather than a return value. The general getters read one fixed key and
 * turn an empty value into "0". The per-app getters build a key prefix from the companion
 * fragments, ask getAllStr for every match and drop the last character of a non-empty result.
 * getAllStatisticsByApp and getAllStatisticsDifferenceByApp fill one shared StatResponse with all
 * eight per-app values; the second reads "gn_"-prefixed keys and clears them after reading, and
 * only for one caller package. resetPaperMeter writes the paper offset that getPaperStatus reads.
 */
package com.dalvivo.posdigital.service.statistic

import android.content.Context
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.stat.IStatCallback
import com.dalvivo.posdigital.stat.StatResponse
import javax.inject.Inject
import timber.log.Timber

class StatisticSunmi @Inject constructor(
    private val db: StatisticRepo,
    private val context: Context
) : Statistic {
    private val tag = StatisticSunmi::class.java.name

    /**
     * Overwritten on each getAllStatisticsDifferenceByApp call with the caller's package name;
     * PackageManager.getNameForUid returns null for a uid it does not know, hence the nullable
     * type.
     */
    private var userPackageName: String? = ""

    /**
     * One instance reused by both aggregate methods: each call overwrites all eight per-app fields
     * and passes this same object to the callback, so a callback that keeps the reference sees
     * later overwrites.
     */
    private val statisticResponseAll: StatResponse = StatResponse()


    companion object {

        // Key fragments joined into repository keys, e.g. "chip" + FAIL_GERAL gives
        // "chip_falha_geral" and GN + "nfc" + APP + "falha_" gives "gn_nfc_app_falha_".
        private const val BOB_OFFSET_SUNMI = "bob_offset_sunmi"
        private const val TARJASUCESS = "tarja_sucesso_geral"
        private const val FAIL_GERAL = "_falha_geral"
        private const val APP = "_app_"
        private const val SUCESS = "_sucesso_"
        private const val GN = "gn_"

    }


    /**
     * Reports the stored paper offset as a decimal string, never negative; any value that is
     * missing, unparsable or not positive is reported as "0".
     */
    override fun getPaperStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getPaperStatus")
        val response = StatResponse()

        val offset = db.getStr(BOB_OFFSET_SUNMI)

        if (offset.isNotEmpty()) {
            try {
                // Parsed as Double, so a stored "12" is reported as "12.0" and "-3" falls into the
                // <= 0 branch as "0".
                val deltaOffset = offset.toDouble()

                if (deltaOffset <= 0) {
                    response.generalPaperStatus = "0"
                } else {
                    response.generalPaperStatus = deltaOffset.toString()
                }

            } catch (ex: NumberFormatException) {
                Timber.tag(tag).d("Was not possible to convert offset to long -> %s", ex.toString())
                response.generalPaperStatus = "0"
            }

        } else {
            Timber.tag(tag).d("Was not possible to get offset")
            // Writes "0" under the offset key, so later calls find a parsable value instead of
            // taking this branch again.
            resetPaperMeter()
            response.generalPaperStatus = "0"
        }

        callback.onStatistic(response)
    }


    override fun getAllAppPaperStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getAppPaperStatus")

        // Prefix "bob_app_"; getAllStr returns one string for all matching keys.
        var appsPaperStatus = db.getAllStr("bob$APP")

        if (appsPaperStatus.isEmpty()) {
            appsPaperStatus = "0"
        } else {
            // Drops the final character of the combined string, so a 10-character result is
            // returned as its first 9 characters; an empty result is replaced by "0" instead,
            // which keeps substring from getting a negative end index.
            appsPaperStatus = appsPaperStatus.substring(0, appsPaperStatus.length - 1)
        }

        val response = StatResponse()
        response.appPaperStatus = appsPaperStatus

        callback.onStatistic(response)
    }

    override fun getMagStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getMagStatus")

        var tarjaStatus = db.getStr(TARJASUCESS)

        if (tarjaStatus.isEmpty()) {
            tarjaStatus = "0"
        }

        val response = StatResponse()
        response.generalMagStatus = tarjaStatus

        callback.onStatistic(response)

    }

    override fun getMagStatusFail(callback: IStatCallback) {

        Timber.tag(tag).d("getMagStatusFail")

        // Resolves to the key "tarja_falha_geral".
        var tarjaStatus = db.getStr("tarja" + FAIL_GERAL)

        if (tarjaStatus.isEmpty()) {
            tarjaStatus = "0"
        }

        val response = StatResponse()
        response.generalMagStatusFail = tarjaStatus

        callback.onStatistic(response)

    }

    /**
     * Prefix "tarja_app_sucesso_", or "gn_tarja_app_sucesso_" when called with GN; the empty
     * default is what the single getter and getAllStatisticsByApp use.
     */
    private fun getAllAppMagStatusDB(gnStatistic: String = ""): String {
        var appsMagStatus = db.getAllStr(gnStatistic + "tarja" + APP + "sucesso_")

        if (appsMagStatus.isEmpty()) {
            appsMagStatus = "0"
        } else {
            appsMagStatus = appsMagStatus.substring(0, appsMagStatus.length - 1)
        }
        return appsMagStatus
    }

    private fun getAllAppMagStatusFailDB(gnStatistic: String = ""): String {
        // Prefix "tarja_app_falha_"; the fail helpers for chip, nfc and mifare follow the same
        // shape with their own device word.
        var appsMagStatusFail = db.getAllStr(gnStatistic + "tarja" + APP + "falha_")

        if (appsMagStatusFail.isEmpty()) {
            appsMagStatusFail = "0"
        } else {
            appsMagStatusFail = appsMagStatusFail.substring(0, appsMagStatusFail.length - 1)
        }
        return appsMagStatusFail
    }

    override fun getAllAppMagStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getAllAppMagStatus")
        val response = StatResponse()

        response.appMagStatus = getAllAppMagStatusDB()

        callback.onStatistic(response)
    }

    override fun getAllAppMagStatusFail(callback: IStatCallback) {

        Timber.tag(tag).d("getAllAppMagStatusFail")

        val response = StatResponse()

        response.appMagStatusFail = getAllAppMagStatusFailDB()

        callback.onStatistic(response)
    }


    override fun getChipStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getChipStatus")

        // Resolves to "chip_sucesso_geral"; the nfc getter builds "nfc_sucesso_geral" the same
        // way.
        var chipStatus = db.getStr("chip$SUCESS" + "geral")

        if (chipStatus.isEmpty()) {
            chipStatus = "0"
        }

        val response = StatResponse()
        response.generalChipStatus = chipStatus

        callback.onStatistic(response)

    }


    override fun getChipStatusFail(callback: IStatCallback) {

        Timber.tag(tag).d("getChipStatusFail")

        var chipStatus = db.getStr("chip" + FAIL_GERAL)

        if (chipStatus.isEmpty()) {
            chipStatus = "0"
        }

        val response = StatResponse()
        response.generalChipStatusFail = chipStatus

        callback.onStatistic(response)
    }

    private fun getAllAppChipStatusDB(gnStatistic: String = ""): String {
        // SUCESS with its underscores removed is "sucesso", so the prefix is "chip_app_sucesso_",
        // the same pattern as the literal used for tarja.
        var appChipStatus = db.getAllStr(gnStatistic + "chip" + "${APP}${SUCESS.replace("_", "")}_")

        if (appChipStatus.isEmpty()) {
            appChipStatus = "0"
        } else {
            appChipStatus = appChipStatus.substring(0, appChipStatus.length - 1)
        }
        return appChipStatus
    }

    private fun getAllAppChipStatusFailDB(gnStatistic: String = ""): String {
        var appChipStatusFail = db.getAllStr(gnStatistic + "chip" + APP + "falha_")

        if (appChipStatusFail.isEmpty()) {
            appChipStatusFail = "0"
        } else {
            appChipStatusFail = appChipStatusFail.substring(0, appChipStatusFail.length - 1)
        }
        return appChipStatusFail
    }

    override fun getAllAppChipStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getAllAppChipStatus")

        val response = StatResponse()

        response.appChipStatus = getAllAppChipStatusDB()

        callback.onStatistic(response)
    }

    override fun getAllAppChipStatusFail(callback: IStatCallback) {

        Timber.tag(tag).d("getAllAppChipStatusFail")

        val response = StatResponse()

        response.appChipStatusFail = getAllAppChipStatusFailDB()

        callback.onStatistic(response)
    }


    override fun getNfcStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getNfcStatus")

        var nfcStatus = db.getStr("nfc$SUCESS" + "geral")

        if (nfcStatus.isEmpty()) {
            nfcStatus = "0"
        }

        val response = StatResponse()
        response.generalNfcStatus = nfcStatus

        callback.onStatistic(response)
    }


    override fun getNfcStatusFail(callback: IStatCallback) {

        Timber.tag(tag).d("getNfcStatusFail")

        var nfcStatus = db.getStr("nfc" + FAIL_GERAL)

        if (nfcStatus.isEmpty()) {
            nfcStatus = "0"
        }

        val response = StatResponse()
        response.generalNfcStatusFail = nfcStatus

        callback.onStatistic(response)
    }


    override fun getAllAppNfcStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getAllAppNfcStatus")

        val response = StatResponse()

        response.appNfcStatus = getAllAppNfcStatusDB()

        callback.onStatistic(response)
    }

    private fun getAllAppNfcStatusDB(gnStatistic: String = ""): String {

        // Resolves to "nfc_app_sucesso_", or "gn_nfc_app_sucesso_" with GN.
        var appNfcStatus = db.getAllStr(gnStatistic + "nfc$APP" + SUCESS.replace("_", "") + "_")

        if (appNfcStatus.isEmpty()) {
            appNfcStatus = "0"
        } else {
            appNfcStatus = appNfcStatus.substring(0, appNfcStatus.length - 1)
        }
        return appNfcStatus
    }

    private fun getAllAppNfcStatusFailDB(gnStatistic: String = ""): String {

        var appNfcStatusFail = db.getAllStr(gnStatistic + "nfc$APP" + "falha_")

        if (appNfcStatusFail.isEmpty()) {
            appNfcStatusFail = "0"
        } else {
            appNfcStatusFail = appNfcStatusFail.substring(0, appNfcStatusFail.length - 1)
        }
        return appNfcStatusFail
    }

    override fun getAllAppNfcStatusFail(callback: IStatCallback) {

        Timber.tag(tag).d("getAllAppNfcStatusFail")

        val response = StatResponse()

        response.appNfcStatusFail = getAllAppNfcStatusFailDB()

        callback.onStatistic(response)
    }

    override fun getMifareStatus(callback: IStatCallback) {

        Timber.tag(tag).d("getMifareStatus")

        // Mifare general keys are literals without the "_geral" suffix that chip and nfc use, so
        // they must be matched exactly where the counters are written.
        var mifareStatus = db.getStr("mifare_sucesso")

        if (mifareStatus.isEmpty()) {
            mifareStatus = "0"
        }

        val response = StatResponse()
        response.generalMifareStatus = mifareStatus

        callback.onStatistic(response)

    }

    override fun getMifareStatusFail(callback: IStatCallback) {
        Timber.tag(tag).d("getMifareStatusFail")

        var mifareStatus = db.getStr("mifare_falha")

        if (mifareStatus.isEmpty()) {
            mifareStatus = "0"
        }
        val response = StatResponse()
        response.generalMifareStatusFail = mifareStatus

        callback.onStatistic(response)

    }

    /**
     * Prefix "mifare_app_sucesso_"; unlike the other devices, only the two aggregate methods call
     * this helper and its fail counterpart.
     */
    private fun getAllAppMifareStatusDB(gnStatistic: String = ""): String {

        var appMifareStatus = db.getAllStr(gnStatistic + "mifare" + "${APP}${SUCESS.replace("_", "")}_")

        if (appMifareStatus.isEmpty()) {
            appMifareStatus = "0"
        } else {
            appMifareStatus = appMifareStatus.substring(0, appMifareStatus.length - 1)
        }
        return appMifareStatus
    }

    private fun getAllAppMifareStatusFailDB(gnStatistic: String = ""): String {
        var appMifareStatusFail = db.getAllStr(gnStatistic + "mifare${APP}falha_")

        if (appMifareStatusFail.isEmpty()) {
            appMifareStatusFail = "0"
        } else {
            appMifareStatusFail = appMifareStatusFail.substring(0, appMifareStatusFail.length - 1)
        }
        return appMifareStatusFail
    }

    /**
     * Reads the unprefixed per-app keys for all four readers; nothing is deleted, so repeated
     * calls return running totals.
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

    /**
     * Differs from getAllStatisticsByApp by reading only "gn_"-prefixed keys and clearing them, so
     * each successful call returns what has accumulated since the previous successful call.
     */
    override fun getAllStatisticsDifferenceByApp(userId: Int, callback: IStatCallback) {

        Timber.tag(tag).d("getAllStatisticsByApp")

        // The uid is mapped to a package name so that access can be checked by package rather than
        // by uid.
        this.userPackageName = context.packageManager.getNameForUid(userId)

        // Only the MDM package may read and then clear the "gn_" counters
        if (userPackageName == getMDM_PACKAGE_NAME()) {

            // Each helper prepends GN, so these read only the "gn_" key family and leave the
            // unprefixed totals untouched.
            statisticResponseAll.appNfcStatus = getAllAppNfcStatusDB(GN)
            statisticResponseAll.appNfcStatusFail = getAllAppNfcStatusFailDB(GN)
            statisticResponseAll.appChipStatus = getAllAppChipStatusDB(GN)
            statisticResponseAll.appChipStatusFail = getAllAppChipStatusFailDB(GN)
            statisticResponseAll.appMagStatus = getAllAppMagStatusDB(GN)
            statisticResponseAll.appMagStatusFail = getAllAppMagStatusFailDB(GN)
            statisticResponseAll.appMifareStatus = getAllAppMifareStatusDB(GN)
            statisticResponseAll.appMifareStatusFail = getAllAppMifareStatusFailDB(GN)

            // Must stay after all eight reads: clearing first would make every helper find nothing
            // and report "0".
            db.deleteALLKeys(GN)

            callback.onStatistic(statisticResponseAll)

        } else {
            // A denied caller gets only onError and no StatResponse, and the "gn_" counters are
            // left in place.
            callback.onError("Método não disponivel")
        }
    }

    /**
     * Sets the stored offset to "0", which getPaperStatus then reports as "0" until the key is
     * written with a positive value.
     */
    override fun resetPaperMeter() {
        db.putStr(BOB_OFFSET_SUNMI, "0")
    }

}
