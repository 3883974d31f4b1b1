// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.util;

import android.os.Build;

import com.newland.emv.jni.type.publickey;

/**
 * The terminal's native public library. Only the serial number is answered (from the stand-in
 * terminal's identity); every other call stands for hardware that is not here and returns -1.
 */
public class PublicLibJNIService {

    /** Writes the serial number at the start of buf and returns 0; the rest of buf is left as it is. */
    public static int jnigetSN(byte[] buf) {
        byte[] sn = Build.SERIAL.getBytes();
        System.arraycopy(sn, 0, buf, 0, Math.min(sn.length, buf.length));
        return 0;
    }

    public static int jnigetBOARDVER(byte[] buf) {
        return -1;
    }

    public static int jnigetBIOSVER(byte[] buf) {
        return -1;
    }

    public static String jnigetPUBJNIVER() {
        return null;
    }

    public static int jniledturnon(int color, int lucent, int type, int timer) {
        return -1;
    }

    public static int jniledturnoff(int color, int lucent, int type, int timer) {
        return -1;
    }

    public static int jniledflick(int color, int lucent, int type, int timer) {
        return -1;
    }

    public static int jnicardpowerup(byte[] atr, int[] atrLen) {
        return -1;
    }

    public static int jnicardrw(int slot, int inLen, byte[] in, int[] outLen, byte[] out) {
        return -1;
    }

    public static int jnicardpowerdown() {
        return -1;
    }

    public static int jnigetcardstatus() {
        return -1;
    }

    public static int jnistopreadcard() {
        return -1;
    }

    public static int jnireadcard(int type, int timeout, int clssMark, byte[] tk1, byte[] tk2, byte[] tk3, int[] result) {
        return -1;
    }

    public static int jniinitkey(int index) {
        return -1;
    }

    public static int jniloadworkkey(int type, byte[] key, int len, byte[] kcv) {
        return -1;
    }

    public static int jniloadmainkey(int index, byte[] key, int len) {
        return -1;
    }

    public static int jnisetcurrentmainkeyindex(int index) {
        return -1;
    }

    public static int jnigetpin(int mode, byte[] ctrl, int maxLen, int minLen) {
        return -1;
    }

    public static int jnigetpinoffline(int mode, publickey pk, int maxLen, int minLen) {
        return -1;
    }

    public static int jnigetpinresult(byte[] pinBlock, int[] result) {
        return -1;
    }
}
