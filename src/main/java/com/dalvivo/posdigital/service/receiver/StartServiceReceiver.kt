/*
 * Starts the hardware service when the device finishes booting or when the INITIALIZE action
 * arrives, and announces the outcome by broadcasting INITIALIZED or NOT_INITIALIZED. It also
 * declares InitializeCallback, the success-or-error interface that HardwareService.initiate
 * reports through.
 */
package com.dalvivo.posdigital.service.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalvivo.posdigital.service.di.ApiContext
import com.dalvivo.posdigital.service.service.HardwareService
import javax.inject.Inject
import timber.log.Timber

class StartServiceReceiver : BroadcastReceiver() {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var hardwareService: HardwareService

    private var initialize = "com.dalvivo.posdigital.service.INITIALIZE"

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.i("StartServiceReceiver onReceive [%s]", intent?.action)
        // Both actions are compared case-sensitively, and injection happens only for these two,
        // leaving the lateinit fields unset otherwise.
        if (intent?.action.equals(Intent.ACTION_BOOT_COMPLETED, false) || intent?.action.equals(initialize, false)) {
            ApiContext.component.inject(this)

            hardwareService.initiate(context!!.applicationContext, object : InitializeCallback {
                override fun onSuccess() {
                    Timber.i("StartServiceReceiver onSuccess")
                    // This is the onReceive context parameter, which shadows the injected context
                    // field inside this method.
                    context?.sendBroadcast(Intent("com.dalvivo.posdigital.service.INITIALIZED"))
                }

                override fun onError() {
                    Timber.i("StartServiceReceiver onError")
                    context?.sendBroadcast(Intent("com.dalvivo.posdigital.service.NOT_INITIALIZED"))
                }
            })
        }
    }

    interface InitializeCallback {

        fun onError()

        fun onSuccess()
    }
}
