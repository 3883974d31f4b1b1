/*
 * Cuts a fixed-layout request into seven named fields in the inherited in_data map and installs
 * GEN_RESPONSE, a two-field reply layout, as response_fields. The cursor advances by fixed widths
 * only, and the stored GEN_INLEN value does not bound what is read.
 */
package br.com.dranomex.bc.parser;

import java.util.HashMap;

public class GenCmd extends CommandParser {

    public static final String GEN_ACQ = "GEN_ACQ";
    public static final String GEN_INLEN = "GEN_INLEN";
    public static final String GEN_CMD = "GEN_CMD";
    public static final String G02K3_KEYTYPE = "G02K3_KEYTYPE";
    public static final String G02K3_KEYUSE = "G02K3_KEYUSE";
    public static final String G02K3_IDXINI = "G02K3_IDXINI";
    public static final String G02K3_IDXEND = "G02K3_IDXEND";

    //GEN
    public GenCmd(String buffer) {
        in_data = new HashMap<>();
        response_fields = GEN_RESPONSE.values();

        int ini;
        int fin;
        // Offsets: GEN_ACQ 0-2, GEN_INLEN 2-5, GEN_CMD 5-7, G02K3_KEYTYPE 7, G02K3_KEYUSE 8,
        // G02K3_IDXINI 9-11, G02K3_IDXEND 11-13. Input shorter than 13 characters throws
        // StringIndexOutOfBoundsException, and any characters past 13 are ignored.
        ini = 0;
        fin = 2;
        in_data.put(GEN_ACQ, buffer.substring(ini, fin));
        ini = fin;
        fin = fin + 3;
        in_data.put(GEN_INLEN, buffer.substring(ini, fin));
        ini = fin;
        fin = fin + 2;
        in_data.put(GEN_CMD, buffer.substring(ini, fin));
        ini = fin;
        fin = fin + 1;
        in_data.put(G02K3_KEYTYPE, buffer.substring(ini, fin));
        ini = fin;
        fin = fin + 1;
        in_data.put(G02K3_KEYUSE, buffer.substring(ini, fin));
        ini = fin;
        fin = fin + 2;
        in_data.put(G02K3_IDXINI, buffer.substring(ini, fin));
        ini = fin;
        fin = fin + 2;
        in_data.put(G02K3_IDXEND, buffer.substring(ini, fin));

    }

    public enum GEN_RESPONSE implements CommandField {

        /**
         * GEN_OUTLEN is three characters left-padded with "0"; G02K3_KEYST has width 0, is
         * mandatory and is unpadded.
         */
        GEN_OUTLEN("GEN_OUTLEN", 3, true, true, false, "0"),
        G02K3_KEYST("G02K3_KEYST", 0, true);

        private final String name;
        private final int len;
        private final boolean mandatory;
        private final boolean is_padded;
        private final String pad_character;
        private final boolean is_right_padded;

        /**
         * This constructor takes is_right_padded before pad_character, the same argument order as
         * GCR_RESPONSE, GIN_RESPONSE and GOC_RESPONSE.
         */
        GEN_RESPONSE(String name, int len, boolean mandatory, boolean is_padded, boolean is_right_padded, String pad_character) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = is_padded;
            this.pad_character = pad_character;
            this.is_right_padded = is_right_padded;
        }

        /**
         * Three-argument form for unpadded fields: the pad character is empty and both padding
         * flags are false.
         */
        GEN_RESPONSE(String name, int len, boolean mandatory) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = false;
            this.pad_character = "";
            this.is_right_padded = false;
        }

        public String getName() {
            return name;
        }

        public int getLen() {
            return len;
        }

        public boolean isMandatory() {
            return mandatory;
        }

        public boolean isPadded() {
            return is_padded;
        }

        public String getPaddedCharacter() {
            return pad_character;
        }

        public boolean isRightPadded() {
            return is_right_padded;
        }
    }

}
