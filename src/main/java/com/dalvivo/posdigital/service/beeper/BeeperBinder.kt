/*
 * Exposes an injected Beeper as an IBeeperService. Each getBinder call builds a new stub whose
 * methods log the call and forward it unchanged to the Beeper, with the implementation supplied by
 * the dependency graph.
 */
package com.dalvivo.posdigital.service.beeper

import com.dalvivo.posdigital.beeper.IBeeperService
import javax.inject.Inject
import timber.log.Timber

class BeeperBinder @Inject constructor(
    private val beeper: Beeper
) {

    //region Variables


    private val TAG = javaClass.name

    //endregion

    //region Methods

    fun getBinder() = object : IBeeperService.Stub() {

        override fun success() {
            Timber.tag(TAG).i("success")
            beeper.success()
        }

        override fun error() {
            Timber.tag(TAG).i("error")
            beeper.error()
        }

        override fun digit() {
            Timber.tag(TAG).i("digit")
            beeper.digit()
        }

        override fun nfc() {
            Timber.tag(TAG).i("nfc")
            beeper.nfc()
        }

        override fun custom(milliseconds: Int) {
            Timber.tag(TAG).i("milliseconds [%d]", milliseconds)
            // The duration is not checked here; any Int, including zero or a negative value,
            // reaches the Beeper.
            beeper.custom(milliseconds)
        }

    }

    //endregion

}
