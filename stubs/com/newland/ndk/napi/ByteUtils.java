// Stand-in for the Newland native layer (not available here): only the members this app calls.
package com.newland.ndk.napi;

public class ByteUtils {

    /** The low len bytes of value, most significant first when bigEndian. */
    public static byte[] intToBytes(int value, int len, boolean bigEndian) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            byte b = (byte) (value >> (8 * i));
            if (bigEndian) {
                out[len - 1 - i] = b;
            } else {
                out[i] = b;
            }
        }
        return out;
    }
}
