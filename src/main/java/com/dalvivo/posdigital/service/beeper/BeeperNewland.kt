/*
 * Plays beeps through the beeper returned by the injected service's getBeeper, with fixed lengths
 * in milliseconds: 500 for success, 1000 for error and 100 for digit.
 */
package com.dalvivo.posdigital.service.beeper

import android.os.RemoteException
import com.dalvivo.posdigital.service.service.NewlandService
import timber.log.Timber

class BeeperNewland(private val newlandService: NewlandService) : Beeper {


    private val tag = javaClass.name

    @Throws(RemoteException::class)
    override fun success() {
        Timber.tag(tag).i("success")
        newlandService.getBeeper().startBeep(500);
    }

    @Throws(RemoteException::class)
    override fun error() {
        Timber.tag(tag).i("error")
        newlandService.getBeeper().startBeep(1000);
    }

    @Throws(RemoteException::class)
    override fun digit() {
        Timber.tag(tag).i("digit")
        newlandService.getBeeper().startBeep(100)

    }

    @Throws(RemoteException::class)
    override fun nfc() {
        Timber.tag(tag).i("nfc")
        newlandService.getBeeper().startBeep(100);
        // Plays two 100 ms beeps, with a 300 ms sleep on the calling thread between the calls.
        Thread.sleep(300);
        newlandService.getBeeper().startBeep(100);
    }

    @Throws(RemoteException::class)
    override fun custom(milliseconds: Int) {
        Timber.tag(tag).i("milliseconds [%d]", milliseconds)
        // The Int is widened to Long for this beeper's call; no range check is made, so zero or
        // negative values go through as given.
        newlandService.getBeeper().startBeep(milliseconds.toLong())
    }
}
