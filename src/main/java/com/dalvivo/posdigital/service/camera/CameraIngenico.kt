/*
 * Runs a scan on the Ingenico front or back scanner and relays its outcome to the client's
 * callback. Each read puts the timeout into a Bundle under the key held in argTimeout and starts
 * the scan with a fresh listener that wraps the caller's ICameraCallback. The listener logs every
 * event and forwards success, timeout and cancel as they are, turning the integer error code into
 * its decimal string.
 */
package com.dalvivo.posdigital.service.camera

import android.os.Bundle
import com.dalvivo.posdigital.camera.ICameraCallback
import com.dalvivo.posdigital.service.service.IngenicoService
import com.usdk.apiservice.aidl.scanner.OnScanListener
import timber.log.Timber

class CameraIngenico(private val ingenicoService: IngenicoService) : Camera {

    private val tag = this.javaClass.name
    private val argTimeout = "timeout"

    override fun readFront(timeout: Int, callback: ICameraCallback) {
        Timber.tag(tag).i("readFront [$timeout]")
        val bundle = Bundle()
        // The timeout goes through unscaled, while CameraNewland and CameraSunmi multiply theirs
        // by 1000 before starting a scan.
        bundle.putInt(argTimeout, timeout)
        ingenicoService.frontScanner.startScan(bundle, listener(callback))
    }

    override fun readBack(timeout: Int, callback: ICameraCallback) {
        Timber.tag(tag).i("readBack [$timeout]")
        val bundle = Bundle()
        bundle.putInt(argTimeout, timeout)
        ingenicoService.backScanner.startScan(bundle, listener(callback))
    }

    /**
     * A new listener is built per scan, so events from one scan reach only the callback passed
     * with that call.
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
