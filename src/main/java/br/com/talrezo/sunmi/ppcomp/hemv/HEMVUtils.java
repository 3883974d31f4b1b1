package br.com.talrezo.sunmi.ppcomp.hemv;

import java.util.Arrays;

public class HEMVUtils {

    /**
     * @return a copy of the first match of pattern in data, or null if it does not occur.
     */
    public static byte[] searchInByteArray(byte[] data, byte[] pattern) {
        for (int i = 0; i + pattern.length <= data.length; i++) {
            byte[] part = Arrays.copyOfRange(data, i, i + pattern.length);
            if (Arrays.equals(part, pattern)) {
                return part;
            }
        }
        return null;
    }

    /**
     * "0a1B" gives {0x0A, 0x1B}.
     */
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Two uppercase hex digits per byte.
     */
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
