package br.com.talrezo.sunmi.ppcomp.hemv;

/**
 * EMV flow log; switched off, so every call does nothing.
 */
public class HEMVLog {

    public static void show(String format, Object... args) {
    }

    public static void showHex(String title, byte[] data) {
    }

    public static void showHex(String title, byte[] data, int length) {
    }

    public static void setLevel(char action) {
    }
}
