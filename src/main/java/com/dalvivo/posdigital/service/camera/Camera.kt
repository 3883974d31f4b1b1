/*
 * Front and back scanner reads, each reporting results through an ICameraCallback.
 */
package com.dalvivo.posdigital.service.camera

import com.dalvivo.posdigital.camera.ICameraCallback

interface Camera {
    fun readFront(timeout: Int, callback: ICameraCallback)
    fun readBack(timeout: Int, callback: ICameraCallback)
}
