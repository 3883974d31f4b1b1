// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.util;

public class StringUtils {

    /** Pads on the left up to len characters; a longer string is returned as it is. */
    public static String padStart(String s, int len, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < len; i++) {
            sb.append(c);
        }
        return sb.append(s).toString();
    }

    /** Pads on the right up to len characters; a longer string is returned as it is. */
    public static String padEnd(String s, int len, char c) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static String repeat(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
