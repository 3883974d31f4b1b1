/*
 * Exposes the injected Camera over Binder: getBinder builds an ICameraService stub whose two
 * methods log the requested timeout and forward the call unchanged to the matching Camera method,
 * so results reach the caller's ICameraCallback.
 */
package com.dalvivo.posdigital.service.camera

import com.dalvivo.posdigital.camera.ICameraCallback
import com.dalvivo.posdigital.camera.ICameraService
import javax.inject.Inject
import timber.log.Timber

class CameraBinder @Inject constructor(private val camera: Camera) {

    private val tag = this.javaClass.name

    fun getBinder() = object : ICameraService.Stub() {

        override fun readFront(timeout: Int, callback: ICameraCallback) {
            Timber.tag(tag).i("readFront [$timeout]")
            camera.readFront(timeout, callback)
        }

        override fun readBack(timeout: Int, callback: ICameraCallback) {
            Timber.tag(tag).i("readBack [$timeout]")
            camera.readBack(timeout, callback)
        }

    }
}
