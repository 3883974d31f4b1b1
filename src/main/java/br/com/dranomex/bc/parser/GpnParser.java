/*
 * Splits a fixed-layout request string into named fields stored in in_data, and records the fields
 * its response carries. Offsets are absolute: a one-character method, two characters at 1, a
 * 32-character value at 3, a two-digit decimal PAN length at 35, and the PAN after it. An entry
 * count at offset 56 is followed by that many 36-character entries. Any input shorter than an
 * offset it reads makes substring throw.
 */
package br.com.dranomex.bc.parser;

import java.util.HashMap;
import java.util.Map;

public class GpnParser extends CommandParser {
    public static final String GPN_METHOD = "GPN_METHOD";
    public static final String GPN_MINx = "";
    public static final String GPN_MAXx = "";
    public static final String GPN_KEYIDX = "";
    public static final String GPN_WKENC = "GPN_WKENC";
    public static final String GPN_PANLEN = "GPN_PANLEN";
    public static final String GPN_PAN = "";
    public static final String GPN_ENTRIES = "GPN_ENTRIES";
    public static final String GPN_MSGx = "";

    public GpnParser(String input) {
        this.in_data = new HashMap<>();
        // Response layout comes from the GPN_RESPONSE enum below, in its declaration order.
        this.response_fields = GPN_RESPONSE.values();
        this.in_data.put(GPN_METHOD,input.substring(0,1));
        this.in_data.put(GPN_MINx,input.substring(1,3));
        this.in_data.put(GPN_WKENC,input.substring(3,35));
        this.in_data.put(GPN_PANLEN,input.substring(35,37));
        // The PAN length is decimal, so "16" takes characters 37 to 52.
        this.in_data.put(GPN_PAN, input.substring(37,37+Integer.parseInt(in_data.get(GPN_PANLEN))));
        // The entry count sits at fixed offset 56 whatever the PAN length, so the PAN area spans
        // characters 37 to 55.
        this.in_data.put(GPN_ENTRIES,input.substring(56,57));
        int entries = Integer.parseInt(in_data.get(GPN_ENTRIES));
        // Each entry is 36 characters, split 2, 2 and 32; entry 1 starts at 57 + 36 = 93.
        for (int i = 0; i < entries; i++) {
            in_data.put("" + i + "1",input.substring(57 + (i * 36),57 + (i * 36) + 2));
            in_data.put("" + i + "1",input.substring(57 + (i * 36) + 2,57 + (i * 36) + 4));
            in_data.put("" + i + "1",input.substring(57 + (i * 36) + 4,57 +  (i * 36) + 36));
        }

    }

    /**
     * Each constant gives a response field's length, whether it is mandatory, and how it is
     * padded: whether at all, on which side, and with what character.
     */
    public enum GPN_RESPONSE implements CommandField {
        GPN_PINBLK ("GPN_PINBLK", 16, true, true, false, "0"),
        GPN_KSN("" , 20, true, true, false, "0");

        private final String name;
        private final int len;
        private final boolean mandatory;
        private final String pad_character;
        private final boolean is_right_padded;
        private final boolean is_padded;


        /**
         * Arguments come in a different order from the field declarations: is_padded comes before
         * is_right_padded, and the pad character is last.
         */
        GPN_RESPONSE(String name, int len,  boolean mandatory,  boolean is_padded, boolean is_right_padded, String pad_character) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = is_padded;
            this.pad_character = pad_character;
            this.is_right_padded = is_right_padded;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getLen() {
            return len;
        }

        @Override
        public boolean isMandatory() {
            return mandatory;
        }
        @Override
        public String getPaddedCharacter() {
            return pad_character;
        }

        @Override
        public boolean isPadded() {
            return is_padded;
        }

        @Override
        public boolean isRightPadded() {
            return is_right_padded;
        }
    }

}
