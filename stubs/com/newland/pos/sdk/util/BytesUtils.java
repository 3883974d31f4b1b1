// Stand-in for the Newland SDK (not available here): only the members this app calls.
package com.newland.pos.sdk.util;

public class BytesUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Uppercase hex; null gives "" (the Mifare getCardSerialNo callers return it as a non-null String). */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return bytesToHex(bytes, bytes.length);
    }

    /** Uppercase hex of the first len bytes. */
    public static String bytesToHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    public static String byteToHex(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0F], HEX[b & 0x0F]});
    }

    public static byte[] hexToBytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    /** Packs decimal digits two to a byte: "000000001000" gives 00 00 00 00 10 00. */
    public static byte[] stringToBcd(String digits) {
        return hexToBytes(digits);
    }

    /** Two digits a byte, the high nibble first. */
    public static String bcdToString(byte[] bcd) {
        return bytesToHex(bcd);
    }

    public static long bcdBytesToLong(byte[] bcd) {
        long value = 0;
        for (byte b : bcd) {
            value = value * 100 + bcdToInt(b);
        }
        return value;
    }

    public static int bcdToInt(byte b) {
        return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
    }

    /** Big-endian value of len bytes from off. */
    public static int bytesToInt(byte[] bytes, int off, int len) {
        int value = 0;
        for (int i = off; i < off + len; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /** True when both arrays hold at least n bytes and their first n bytes are equal. */
    public static boolean compareBytes(byte[] a, byte[] b, int n) {
        if (a.length < n || b.length < n) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    public static byte[] getBytes(String s) {
        return s.getBytes();
    }
}
