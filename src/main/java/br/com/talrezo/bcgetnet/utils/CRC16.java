package br.com.talrezo.bcgetnet.utils;

import java.nio.charset.StandardCharsets;

/**
 * CRC of an ABECS frame: CRC-16 with polynomial 0x1021 and initial value 0, over the ISO-8859-1
 * payload followed by the ETB byte (0x17).
 */
public class CRC16 {

    private static final int ETB = 0x17;

    /**
     * @return {low byte, high byte}; the frame carries the high byte first.
     */
    public static byte[] calculateCRC(String payload) {
        int crc = 0;
        for (byte b : payload.getBytes(StandardCharsets.ISO_8859_1)) {
            crc = update(crc, b & 0xFF);
        }
        crc = update(crc, ETB);
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    private static int update(int crc, int value) {
        crc ^= value << 8;
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
