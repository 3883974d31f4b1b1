/*
 * Exposes an injected Statistic to other processes as an IStatService binder. getBinder builds an
 * anonymous IStatService.Stub. Each override logs one Timber line under TAG and then passes the
 * client's IStatCallback unchanged to the Statistic method of the same name, so results reach the
 * client only through that callback. The exception is getAllStatisticsDifferenceByApp, whose AIDL
 * form carries no user id; the stub supplies it from Binder.getCallingUid(). No state is kept
 * beyond the injected Statistic, which every stub returned by getBinder shares.
 */
package com.dalvivo.posdigital.service.statistic

import android.os.Binder
import com.dalvivo.posdigital.stat.IStatCallback
import com.dalvivo.posdigital.stat.IStatService
import javax.inject.Inject
import timber.log.Timber

/**
 * Statistic is supplied by dependency injection; this class does not pick an implementation
 * itself.
 */
class StatisticBinder @Inject constructor(
    private val returnStatistic: Statistic
) {
    /**
     * Fully qualified class name, used as the Timber tag for every log line below.
     */
    private val TAG = javaClass.name

    /**
     * Each call creates a new stub object, but all of them delegate to the same Statistic. Calls
     * from other processes run on binder threads, so the Statistic methods may be entered
     * concurrently.
     */
    fun getBinder(): IStatService.Stub {
        return object : IStatService.Stub() {

            /**
             * Like every override here, this catches no exceptions; anything the Statistic call
             * throws propagates out of the binder method.
             */
            override fun getMifareStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic MifareStatus")
                returnStatistic.getMifareStatus(callback)
            }

            override fun getMifareStatusFail(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic MifareStatusFail")
                returnStatistic.getMifareStatusFail(callback)
            }

            override fun getNfcStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic NfcStatus")
                returnStatistic.getNfcStatus(callback)
            }

            override fun getAllAppNfcStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic AllAppNfcStatus")
                returnStatistic.getAllAppNfcStatus(callback)
            }

            override fun getNfcStatusFail(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic NfcStatusFail")
                returnStatistic.getNfcStatusFail(callback)
            }

            override fun getAllAppNfcStatusFail(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic AllAppNfcStatusFail")
                returnStatistic.getAllAppNfcStatusFail(callback)
            }

            override fun getChipStatusFail(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic ChipStatusFail")
                returnStatistic.getChipStatusFail(callback)
            }

            override fun getAllAppChipStatusFail(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic AllAppChipStatusFail")
                returnStatistic.getAllAppChipStatusFail(callback)
            }

            override fun getChipStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic ChipStatus")
                returnStatistic.getChipStatus(callback)
            }

            override fun getAllAppChipStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic AllAppChipStatus")
                returnStatistic.getAllAppChipStatus(callback)
            }

            override fun getAllAppPaperStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic AppPaperStatus")
                returnStatistic.getAllAppPaperStatus(callback)
            }

            override fun getPaperStatus(callback: IStatCallback) {
                // This log line says generalPaperStatus rather than the method name, so search
                // logs for that text.
                Timber.tag(TAG).i("StatisticBinder returnStatistic generalPaperStatus")
                returnStatistic.getPaperStatus(callback)
            }

            override fun getMagStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic MagStatus")
                returnStatistic.getMagStatus(callback)
            }

            override fun getAllAppMagStatus(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic AllAppMagStatus")
                returnStatistic.getAllAppMagStatus(callback)
            }

            override fun getMagStatusFail(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic MagStatusFail")
                returnStatistic.getMagStatusFail(callback)
            }

            override fun getAllAppMagStatusFail(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic AllAppMagStatusFail")
                returnStatistic.getAllAppMagStatusFail(callback)
            }

            override fun getAllStatisticsByApp(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic getAllStatisticsByApp")
                returnStatistic.getAllStatisticsByApp(callback)
            }

            /**
             * The AIDL method has no uid parameter, unlike the Statistic one. The uid must be read
             * here, during the incoming transaction, because Binder.getCallingUid outside a
             * transaction returns this process's own uid.
             */
            override fun getAllStatisticsDifferenceByApp(callback: IStatCallback) {
                Timber.tag(TAG).i("StatisticBinder returnStatistic getAllStatisticsDifferenceByApp")
                // Statistics are resolved for the uid of the calling process
                returnStatistic.getAllStatisticsDifferenceByApp(Binder.getCallingUid(), callback)
            }
        }
    }
}
