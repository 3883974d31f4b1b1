/*
 * Same color-to-index mapping as the other vendor Led classes (blue 1, yellow 2, green 3, red 4),
 * sent to the led object that NewlandService.getLed() returns.
 */
package com.dalvivo.posdigital.service.led

import com.dalvivo.posdigital.service.service.NewlandService

class LedNewland(
    private val newlandService: NewlandService
) : Led {

    /**
     * Order is red, green, blue, yellow; an exception from one call leaves the remaining colors
     * untouched.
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
        // getLed() is called again on every operation; no reference is kept in this class.
        newlandService.getLed().turnOn(4)
    }

    override fun turnOffRed() {
        newlandService.getLed().turnOff(4)
    }

    override fun turnOnBlue() {
        newlandService.getLed().turnOn(1)
    }

    override fun turnOffBlue() {
        newlandService.getLed().turnOff(1)
    }

    override fun turnOnYellow() {
        newlandService.getLed().turnOn(2)
    }

    override fun turnOffYellow() {
        newlandService.getLed().turnOff(2)
    }

    override fun turnOnGreen() {
        newlandService.getLed().turnOn(3)
    }

    override fun turnOffGreen() {
        newlandService.getLed().turnOff(3)
    }

}
