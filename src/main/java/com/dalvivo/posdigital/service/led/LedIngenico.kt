package com.dalvivo.posdigital.service.led

import com.dalvivo.posdigital.service.service.IngenicoService

/**
 * Colour indices used here are red 4, blue 1, yellow 2, green 3, the same as in LedNewland and
 * LedSunmi.
 */
class LedIngenico(
    private val ingenicoService: IngenicoService
) : Led {

    /**
     * Colours are switched one by one; an exception from one stops the remaining ones.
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
        // getLed() is called on every switch rather than kept.
        ingenicoService.getLed().turnOn(4)
    }

    override fun turnOffRed() {
        ingenicoService.getLed().turnOff(4)
    }

    override fun turnOnBlue() {
        ingenicoService.getLed().turnOn(1)
    }

    override fun turnOffBlue() {
        ingenicoService.getLed().turnOff(1)
    }

    override fun turnOnYellow() {
        ingenicoService.getLed().turnOn(2)
    }

    override fun turnOffYellow() {
        ingenicoService.getLed().turnOff(2)
    }

    override fun turnOnGreen() {
        ingenicoService.getLed().turnOn(3)
    }

    override fun turnOffGreen() {
        ingenicoService.getLed().turnOff(3)
    }

}
