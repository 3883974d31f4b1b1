/*
 * Base type for parsed table registers: it holds the raw register string, the acquirer number
 * subclasses decode into id_rede, and the register type, and toString returns the raw string.
 */
package br.com.dranomex.bc.tables;

import java.io.Serializable;

public class TableRecord implements Serializable {

    String cmdIn;
    int id_rede;
    public int type;

    protected TableRecord(String data){
        this.cmdIn = data;
    }

    public int getId_rede() {
        return id_rede;
    }

    public int setData(String data) {
        return 0;
    }

    /**
     * Values match the one-character register id at offset 3 of each raw register.
     */
    public static class TableRegisterId {
        public static final int AID = 0x01;
        public static final int CAPK = 0x02;
        public static final int REVOKED = 0x03;
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; byte -1 is masked to 255 and
     * gives "FF".
     */
    protected static String bytesToHex(byte[] bytes) {

        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
     return new String(hexChars);
    }

    @Override
    public String toString() {
        return cmdIn;
    }
}
