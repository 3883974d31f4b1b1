/*
 * Abstraction for starting device hardware access, reporting the outcome through an
 * InitializeCallback.
 */
package com.dalvivo.posdigital.service.service

import android.content.Context
import com.dalvivo.posdigital.service.receiver.StartServiceReceiver

interface HardwareService {

    fun initiate(context: Context, callback: StartServiceReceiver.InitializeCallback)
}
