/*
 * Declares callback-based device info, a raw info query returning a Single, and a reset.
 */
package com.dalvivo.posdigital.service.info

import com.dalvivo.posdigital.info.IInfoCallback

import io.reactivex.Single

interface Info {
    fun info(callback: IInfoCallback)

    fun getInfoBc(getInfoInput: String): Single<String>
    fun resetInfoService()
}
