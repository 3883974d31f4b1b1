/*
 * Plays beeps through the injected service's beeper, using fixed lengths in milliseconds: 500 for
 * success, 1000 for error and 100 for digit; custom forwards the caller's value unchanged.
 */
package com.dalvivo.posdigital.service.beeper

import android.os.RemoteException
import com.dalvivo.posdigital.service.service.IngenicoService
import timber.log.Timber

class BeeperIngenico(private val ingenicoService: IngenicoService) : Beeper {


    private val tag = javaClass.name

    @Throws(RemoteException::class)
    override fun success() {
        Timber.tag(tag).i("success")
        ingenicoService.beeper.startBeep(500)
    }

    @Throws(RemoteException::class)
    override fun error() {
        Timber.tag(tag).i("error")
        ingenicoService.beeper.startBeep(1000)
    }

    @Throws(RemoteException::class)
    override fun digit() {
        Timber.tag(tag).i("digit")
        ingenicoService.beeper.startBeep(100)
    }

    @Throws(RemoteException::class)
    override fun nfc() {
        Timber.tag(tag).i("nfc")
        ingenicoService.beeper.startBeep(200)
        // nfc plays two 200 ms beeps and blocks the calling thread for 200 ms between the calls,
        // so it takes at least that long to return.
        Thread.sleep(200)
        ingenicoService.beeper.startBeep(200)
    }

    @Throws(RemoteException::class)
    override fun custom(milliseconds: Int) {
        Timber.tag(tag).i("milliseconds [%d]", milliseconds)
        ingenicoService.beeper.startBeep(milliseconds)
    }
}
