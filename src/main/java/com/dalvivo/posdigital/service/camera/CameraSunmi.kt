/*
 * Handles Sunmi camera reads, where only the back scanner actually starts a scan. A back read
 * stores the timeout times 1000 in a Bundle under argTimeout and starts the scan with a listener
 * that logs and relays each event to the caller's ICameraCallback, the integer error code as a
 * string.
 */
package com.dalvivo.posdigital.service.camera

import android.os.Bundle
import com.dalvivo.posdigital.camera.ICameraCallback
import com.dalvivo.posdigital.service.service.SunmiService
import com.dalvivo.sdkgetnetinterfaces.scanner.OnScanListener
import timber.log.Timber

class CameraSunmi(private val sunmiService: SunmiService) : Camera {

    private val tag = this.javaClass.name
    private val argTimeout = "timeout"

    override fun readFront(timeout: Int, callback: ICameraCallback) {
        Timber.tag(tag).i("readFront [$timeout]")
        // No scan is started here; the caller gets onError at once with whatever getFrontScanner
        // returns.
        callback.onError(sunmiService.getFrontScanner())
    }

    override fun readBack(timeout: Int, callback: ICameraCallback) {
        Timber.tag(tag).i("readBack [$timeout]")
        val bundle = Bundle().also {
            // A timeout of 15 is sent as 15000; values above 2147483 overflow Int.
            it.putInt(argTimeout, timeout * 1000)
        }
        sunmiService.getBackScanner().startScan(bundle, listener(callback))
    }

    private fun listener(callback: ICameraCallback): OnScanListener.Stub {
        return object : OnScanListener.Stub() {
            override fun onSuccess(code: String) {
                Timber.tag(tag).i("onSuccess [$code]")
                callback.onSuccess(code)
            }

            override fun onError(error: Int) {
                Timber.tag(tag).i("onError [$error]")
                callback.onError(error.toString())
            }

            override fun onTimeout() {
                Timber.tag(tag).i("onTimeout")
                callback.onTimeout()
            }

            override fun onCancel() {
                Timber.tag(tag).i("onCancel")
                callback.onCancel()
            }
        }
    }
}
