/*
 * Reacts to the launcher's ACTIVATED broadcast by making sure the hardware service is initialised
 * and, once it is, clearing stored statistic entries under several key prefixes and resetting the
 * paper meter. Dependencies are injected only after the action matches, so the lateinit fields
 * stay unset for any other broadcast.
 */
package com.dalvivo.posdigital.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalvivo.posdigital.service.db.StatisticRepo
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.service.HardwareService
import com.dalvivo.posdigital.service.statistic.Statistic
import javax.inject.Inject
import timber.log.Timber

class PaymentAppReceiver : BroadcastReceiver() {

    @Inject
    lateinit var hardwareService: HardwareService

    @Inject
    lateinit var statRepo: StatisticRepo

    @Inject
    lateinit var statistic: Statistic

    private val activated = "com.dalvivo.smartpos.launcher.ACTIVATED"


    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.i("PaymentAppReceiver onReceive [%s]", intent?.action)
        // A null or different action fails this case-sensitive comparison, and the receiver then
        // does nothing.
        if (intent?.action.equals(activated, false)) {
            ApiContext.component.inject(this)

            hardwareService.initiate(context!!.applicationContext, object : StartServiceReceiver.InitializeCallback {
                override fun onSuccess() {
                    Timber.i("PaymentAppReceiver onSuccess")
                    // Cleanup runs only on success; on error nothing is deleted and only a log
                    // line is written.
                    statRepo.deleteALLKeys("bob_")
                    statRepo.deleteALLKeys("tarja")
                    statRepo.deleteALLKeys("chip")
                    statRepo.deleteALLKeys("nfc")
                    statRepo.deleteALLKeys("mifare")
                    statistic.resetPaperMeter()
                }

                override fun onError() {
                    Timber.e("PaymentAppReceiver onError")
                }
            })

            Timber.i("PaymentAppReceiver onReceive: ${intent?.action?.toString()}")
        }
    }
}
