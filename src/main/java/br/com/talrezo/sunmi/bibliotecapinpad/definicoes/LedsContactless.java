package br.com.talrezo.sunmi.bibliotecapinpad.definicoes;

/**
 * The four contactless LEDs, in the order red, green, yellow, blue; nonzero is on.
 */
public class LedsContactless {

    private final Integer[] leds;

    public LedsContactless(Integer[] leds) {
        this.leds = leds;
    }
}
