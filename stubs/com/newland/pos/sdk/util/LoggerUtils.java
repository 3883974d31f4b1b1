// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.util;

import android.util.Log;

public class LoggerUtils {
    private static final String TAG = "NewlandSdk";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
