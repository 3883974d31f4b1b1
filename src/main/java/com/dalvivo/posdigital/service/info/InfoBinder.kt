/*
 * Exposes an Info implementation through the IInfoService binder stub, resetting it each time a
 * binder is requested and forwarding each info call after a log line.
 */
package com.dalvivo.posdigital.service.info

import com.dalvivo.posdigital.info.IInfoCallback
import com.dalvivo.posdigital.info.IInfoService

import javax.inject.Inject

import timber.log.Timber

class InfoBinder @Inject constructor(private val returnInfo: Info) {
    private val TAG = this.javaClass.name
    fun getBinder(): IInfoService.Stub {
        returnInfo.resetInfoService()
        return object : IInfoService.Stub() {
            override fun info(callback: IInfoCallback) {
                Timber.tag(TAG).i("InfoBinder returnInfo")
                returnInfo.info(callback)
            }
        }
    }
}
