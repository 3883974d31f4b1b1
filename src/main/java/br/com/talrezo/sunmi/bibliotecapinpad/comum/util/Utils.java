package br.com.talrezo.sunmi.bibliotecapinpad.comum.util;

public class Utils {

    /**
     * "0A1b" gives {0x0A, 0x1B}.
     *
     * @throws IllegalArgumentException on an odd length or a character that is not hex.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not hex: " + hex.substring(2 * i, 2 * i + 2));
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
