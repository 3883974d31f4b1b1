/*
 * Drives the four indicator colors through the Ingenico service's led object, passing each color
 * as a fixed index (blue 1, yellow 2, green 3, red 4); the all-on and all-off methods just call
 * the single-color methods in turn.
 */
package com.dalvivo.posdigital.service.led

import com.dalvivo.posdigital.service.service.IngenicoService

class LedIngenico(
    private val ingenicoService: IngenicoService
) : Led {

    /**
     * Sequential calls: if one throws, the colors after it stay unchanged.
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
        ingenicoService.led.turnOn(4)
    }

    override fun turnOffRed() {
        ingenicoService.led.turnOff(4)
    }

    override fun turnOnBlue() {
        ingenicoService.led.turnOn(1)
    }

    override fun turnOffBlue() {
        ingenicoService.led.turnOff(1)
    }

    override fun turnOnYellow() {
        ingenicoService.led.turnOn(2)
    }

    override fun turnOffYellow() {
        ingenicoService.led.turnOff(2)
    }

    override fun turnOnGreen() {
        ingenicoService.led.turnOn(3)
    }

    override fun turnOffGreen() {
        ingenicoService.led.turnOff(3)
    }

}
