/*
 * Common on/off contract for four colored indicator lights, implemented per terminal vendor.
 */
package com.dalvivo.posdigital.service.led

interface Led {
    fun turnOnAll()
    fun turnOffAll()
    fun turnOnRed()
    fun turnOffRed()
    fun turnOnBlue()
    fun turnOffBlue()
    fun turnOnYellow()
    fun turnOffYellow()
    fun turnOnGreen()
    fun turnOffGreen()
}
