/*
 * Plays beeps through the beeper from the injected service's getBeeper, mapping each event to a
 * fixed length in milliseconds: success 500, error 1000, digit 100, and nfc two beeps of 100 ms
 * each.
 */
package com.dalvivo.posdigital.service.beeper

import android.os.RemoteException
import com.dalvivo.posdigital.service.service.SunmiService
import timber.log.Timber

class BeeperSunmi(private val sunmiService: SunmiService) : Beeper {

    //region Variables

    private val tag = javaClass.name

    //endregion

    //region Methods

    @Throws(RemoteException::class)
    override fun success() {
        Timber.tag(tag).i("success")
        sunmiService.getBeeper().startBeep(500);
    }

    @Throws(RemoteException::class)
    override fun error() {
        Timber.tag(tag).i("error")
        sunmiService.getBeeper().startBeep(1000);
    }

    @Throws(RemoteException::class)
    override fun digit() {
        Timber.tag(tag).i("digit")
        sunmiService.getBeeper().startBeep(100)

    }

    @Throws(RemoteException::class)
    override fun nfc() {
        Timber.tag(tag).i("nfc")
        sunmiService.getBeeper().startBeep(100);
        // The 300 ms sleep blocks the calling thread between the two calls, so nfc takes at least
        // 300 ms to return.
        Thread.sleep(300);
        sunmiService.getBeeper().startBeep(100);
    }

    @Throws(RemoteException::class)
    override fun custom(milliseconds: Int) {
        Timber.tag(tag).i("milliseconds [%d]", milliseconds)
        // The value is widened to Long for this beeper and forwarded without any range check.
        sunmiService.getBeeper().startBeep(milliseconds.toLong())
    }

    //endregion

}
