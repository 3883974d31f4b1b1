/*
 * Maps each color to a fixed index (blue 1, yellow 2, green 3, red 4) and forwards on/off requests
 * to SunmiService.getLed(), fetched anew for each call.
 */
package com.dalvivo.posdigital.service.led

import com.dalvivo.posdigital.service.service.SunmiService

class LedSunmi(
    private val sunmiService: SunmiService,
) : Led {

    /**
     * Composite method: four separate calls in the order red, green, blue, yellow, with no
     * rollback if one fails partway.
     */
    override fun turnOnAll() {
        turnOnRed()
        turnOnGreen()
        turnOnBlue()
        turnOnYellow()
    }

    override fun turnOffAll() {
        turnOffRed()
        turnOffGreen()
        turnOffBlue()
        turnOffYellow()
    }

    override fun turnOnRed() {
        sunmiService.getLed().turnOn(4)
    }

    override fun turnOffRed() {
        sunmiService.getLed().turnOff(4)
    }

    override fun turnOnBlue() {
        sunmiService.getLed().turnOn(1)
    }

    override fun turnOffBlue() {
        sunmiService.getLed().turnOff(1)
    }

    override fun turnOnYellow() {
        sunmiService.getLed().turnOn(2)
    }

    override fun turnOffYellow() {
        sunmiService.getLed().turnOff(2)
    }

    override fun turnOnGreen() {
        sunmiService.getLed().turnOn(3)
    }

    override fun turnOffGreen() {
        sunmiService.getLed().turnOff(3)
    }

}
