/*
 * Runs a scan on the Newland front or back scanner and relays its outcome to the client. Each read
 * stores the timeout, multiplied by 1000, in a Bundle under argTimeout and starts the scan with a
 * new listener bound to that call's ICameraCallback. The listener logs each event and forwards
 * success, timeout and cancel unchanged, converting the integer error code to a string.
 */
package com.dalvivo.posdigital.service.camera

import android.os.Bundle
import br.com.dranomex.newland.newlandservice.scanner.OnScanListener
import com.dalvivo.posdigital.camera.ICameraCallback
import com.dalvivo.posdigital.service.service.NewlandService
import timber.log.Timber

class CameraNewland(private val newlandService: NewlandService) : Camera {

    private val tag = this.javaClass.name
    private val argTimeout = "timeout"

    override fun readFront(timeout: Int, callback: ICameraCallback) {
        Timber.tag(tag).i("readFront [$timeout]")
        val bundle = Bundle().also {
            // A timeout of 30 is sent as 30000; any value above 2147483 overflows Int and wraps to
            // a wrong number.
            it.putInt(argTimeout, timeout * 1000)
        }
        newlandService.getFrontScanner().startScan(bundle, listener(callback))
    }

    override fun readBack(timeout: Int, callback: ICameraCallback) {
        Timber.tag(tag).i("readBack [$timeout]")
        val bundle = Bundle().also {
            it.putInt(argTimeout, timeout * 1000)
        }
        newlandService.getBackScanner().startScan(bundle, listener(callback))
    }

    /**
     * Built once per scan call, so each scan's events go only to the callback given with that
     * call.
     */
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
