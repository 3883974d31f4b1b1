package br.com.talrezo.sunmi.ppcomp;

/**
 * Optional listener that takes the library's display, LEDs and menus in place of the pinpad
 * interface.
 */
public interface IPPCompListener {

    enum MessageType {
        Display
    }

    void message(String message, MessageType type);

    /**
     * @param leds bit 0x08 red, 0x04 green, 0x02 yellow, 0x01 blue.
     */
    void ledCallback(byte leds);

    /**
     * @return the chosen option, as UI.menu returns it.
     */
    int menu(String title, String[] options, int timeout);
}
