/*
 * Declares the beep operations that each device-specific beeper implements; any of them may throw
 * RemoteException from the remote service call.
 */
package com.dalvivo.posdigital.service.beeper

import android.os.RemoteException

interface Beeper {

    @Throws(RemoteException::class)
    fun success()

    @Throws(RemoteException::class)
    fun error()

    @Throws(RemoteException::class)
    fun digit()

    @Throws(RemoteException::class)
    fun nfc()

    @Throws(RemoteException::class)
    fun custom(milliseconds: Int)

}
