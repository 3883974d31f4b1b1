package br.com.talrezo.sunmi.ppcomp;

import android.content.Context;

/**
 * Keeps what PIN entry needs: the app context and the PIN keypad type with its button layout
 * (JSON).
 */
public class PINplug {

    private static Context context;
    private static int pinpadType;
    private static String pinpadJson;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setPinpadType(int type, String json) {
        pinpadType = type;
        pinpadJson = json;
    }
}
