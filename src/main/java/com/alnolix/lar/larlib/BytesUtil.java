package com.alnolix.lar.larlib;

public class BytesUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Uppercase hex; null gives "" (MifareIngenico.getCardSerialNo returns it as a non-null String). */
    public static String bytes2HexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hexString2Bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** Bit 1 is the lowest bit, bit 8 the highest. */
    public static boolean isSet(byte b, int bit) {
        return (b & (1 << (bit - 1))) != 0;
    }
}
