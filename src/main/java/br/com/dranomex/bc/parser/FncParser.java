/*
 * Splits a fixed-layout command string into named fields in the inherited in_data map. It walks an
 * ini/fin cursor from left to right, and each field's width is either fixed or comes from a length
 * prefix read just before it. The trailing block after the issuer data is optional, and any tag
 * list found there is decoded through BerTLV into requestedTags. FNC_RESPONSE describes the reply
 * fields with their widths and padding, and the parsing constructor installs it as
 * response_fields.
 */
package br.com.dranomex.bc.parser;

import java.util.ArrayList;
import java.util.HashMap;

public class FncParser extends CommandParser {

    /**
     * Stays null when parsing stops before the tag block, when the tag length is zero, or when the
     * no-argument constructor is used.
     */
    ArrayList<BerTLV.TAG> requestedTags;

    public static final String FNC_COMMST = "FNC_COMMST";
    public static final String FNC_ISSMODE = "FNC_ISSMODE";
    public static final String FNC_ARC = "FNC_ARC";
    public static final String FNC_ISSDATLEN = "FNC_ISSDATLEN";
    public static final String FNC_ISSDAT = "FNC_ISSDAT";
    public static final String FNC_ACQPRLEN = "FNC_ACQPRLEN";
    public static final String CMD_LEN2 = "CMD_LEN2";
    public static final String FNC_TAGSLEN = "FNC_TAGSLEN";
    public static final String FNC_TAGS = "FNC_TAGS";


    public ArrayList<BerTLV.TAG> getRequestedTags() {
        return requestedTags;
    }

    //FNC
    public FncParser(String buffer) {
        in_data = new HashMap<>();
        response_fields = FNC_RESPONSE.values();

        int ini;
        int fin;

        ini = 0;
        fin = 1;

        // parseInt only checks that the status is a digit. A non-digit throws
        // NumberFormatException out of the constructor.
        Integer.parseInt(buffer.substring(ini, fin));
        in_data.put(FNC_COMMST, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 1;

        // Issuer mode gets the same one-digit check; the two-character ARC after it is stored as
        // is, with no check.
        Integer.parseInt(buffer.substring(ini, fin));
        in_data.put(FNC_ISSMODE, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 2;

        in_data.put(FNC_ARC, buffer.substring(ini, fin));

        ini = fin;
        fin = ini + 3;

        in_data.put(FNC_ISSDATLEN, buffer.substring(ini, fin));
        // Issuer data is hex text, so the count is doubled: ISSDATLEN "004" reads 8 characters,
        // from offset 7 to 15.
        int issDataLen = Integer.parseInt(buffer.substring(ini, fin));

        ini = fin;
        fin = ini + issDataLen * 2;
        if (ini != fin)
            in_data.put(FNC_ISSDAT, buffer.substring(ini, fin));
        ini = fin;
        // Parsing ends here only when the buffer stops exactly after the issuer data. A buffer
        // that ends inside the issuer data has already thrown StringIndexOutOfBoundsException at
        // the substring above.
        if (ini >= buffer.length())
            return;
        fin = ini + 3;

        in_data.put(FNC_ACQPRLEN, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 3;

        in_data.put(CMD_LEN2, buffer.substring(ini, fin));
        // Also doubled from bytes to characters; for example "003" selects the next 6 characters
        // as the tag list.
        int cmdLen2 = Integer.parseInt(buffer.substring(ini, fin)) * 2;
        ini = fin;
        fin = ini + cmdLen2;
        // A zero count ends parsing with FNC_TAGS absent and requestedTags left null.
        if (cmdLen2 == 0)
            return;

        in_data.put(FNC_TAGS, buffer.substring(ini, fin));
        requestedTags = BerTLV.getTags(buffer.substring(ini, fin));
    }

    /**
     * Builds an empty parser in which every request key maps to an empty string; unlike the
     * parsing constructor, it does not assign response_fields.
     */
    public FncParser() {
        in_data = new HashMap<>();
        in_data.put(FNC_COMMST, "");
        in_data.put(FNC_ISSMODE, "");
        in_data.put(FNC_ARC, "");
        in_data.put(FNC_ISSDATLEN, "");
        in_data.put(FNC_ISSDAT, "");
        in_data.put(FNC_ACQPRLEN, "");
        in_data.put(CMD_LEN2, "");
        in_data.put(FNC_TAGSLEN, "");
        in_data.put(FNC_TAGS, "");
    }

    /**
     * Reply layout: fixed-width fields carry "0" as their pad character, while FNC_EMVDAT and
     * FNC_ISR have width 0, are optional and are unpadded.
     */
    public enum FNC_RESPONSE implements CommandField {

        FNC_DECISION("FNC_DECISION", 1, true, true, "0"),
        FNC_EMVDTLEN("FNC_EMVDTLEN", 3, true, true, "0"),
        FNC_EMVDAT("FNC_EMVDAT", 0, false),
        FNC_ISRLEN("FNC_ISRLEN", 2, true, true, "0"),
        FNC_ISR("FNC_ISR", 0, false),
        FNC_ACQRDLEN("FNC_ACQRDLEN", 3, true, true, "0");

        private final String name;
        private final int len;
        private final boolean mandatory;
        private final boolean is_padded;
        private final String pad_character;

        FNC_RESPONSE(String name, int len, boolean mandatory) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = false;
            this.pad_character = "";
        }

        FNC_RESPONSE(String name, int len, boolean mandatory, boolean is_padded, String pad_character) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = is_padded;
            this.pad_character = pad_character;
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

        /**
         * Fixed false for every constant, so no FNC field is marked for right padding.
         */
        public boolean isRightPadded() {
            return false;
        }

    }

}
