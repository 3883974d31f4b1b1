/*
 * Exposes a Led over the ILedService AIDL interface: getBinder builds a Stub whose methods each
 * log the request and forward it unchanged to the injected Led, so remote clients drive whichever
 * vendor implementation the injector supplies.
 */
package com.dalvivo.posdigital.service.led

import com.dalvivo.posdigital.led.ILedService
import javax.inject.Inject
import timber.log.Timber

class LedBinder @Inject constructor(
    private val led: Led,
) {
    /**
     * Fully qualified class name, used as the Timber tag for every log line below.
     */
    private val tag = javaClass.name
    /**
     * Each call returns a new Stub instance; AIDL calls on it arrive on binder threads, so the Led
     * methods run there rather than on the main thread.
     */
    fun getBinder() = object : ILedService.Stub() {
        override fun turnOnAll() {
            Timber.tag(tag).i("Led turnOnAll")
            led.turnOnAll()
        }

        override fun turnOffAll() {
            Timber.tag(tag).i("Led turnOffAll")
            led.turnOffAll()
        }

        override fun turnOnRed() {
            Timber.tag(tag).i("Led turnOnRed")
            led.turnOnRed()
        }

        override fun turnOffRed() {
            Timber.tag(tag).i("Led turnOffRed")
            led.turnOffRed()
        }

        override fun turnOnBlue() {
            Timber.tag(tag).i("Led turnOnBlue")
            led.turnOnBlue()
        }

        override fun turnOffBlue() {
            Timber.tag(tag).i("Led turnOffBlue")
            led.turnOffBlue()
        }

        override fun turnOnYellow() {
            Timber.tag(tag).i("Led turnOnYellow")
            led.turnOnYellow()
        }

        override fun turnOffYellow() {
            Timber.tag(tag).i("Led turnOffYellow")
            led.turnOffYellow()
        }

        override fun turnOnGreen() {
            Timber.tag(tag).i("Led turnOnGreen")
            led.turnOnGreen()
        }

        override fun turnOffGreen() {
            Timber.tag(tag).i("Led turnOffGreen")
            led.turnOffGreen()
        }
    }
}
