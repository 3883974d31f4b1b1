/*
 * Holds the status codes and command identifiers for packet exchange, and picks a parser for an
 * incoming packet by its first three characters. getParser gives a GCRParser for GCR packets and
 * null for any other packet. A CommandParser turns a packet into a field map and builds a response
 * string from a map. GCRParser returns an empty map and a response made only of the command name.
 */
package br.com.dranomex.bc;

import java.util.HashMap;
import java.util.Map;

public class BcComm {
    /**
     * Status codes are zero-padded decimal strings, with "000" meaning success. All of them are
     * three characters long except ST_MFNFOUND, which has four.
     */
    public static class RetCode {
        public static final String ST_OK           = "000";
        public static final String ST_NOSEC        = "003";
        public static final String ST_F1           = "004";
        public static final String ST_F2           = "005";
        public static final String ST_F3           = "006";
        public static final String ST_F4           = "007";
        public static final String ST_BACKSP       = "008";
        public static final String ST_ERRPKTSEC    = "009";
        public static final String ST_INVCALL      = "010";
        public static final String ST_INVPARM      = "011";
        public static final String ST_TIMEOUT      = "012";
        public static final String ST_CANCEL       = "013";
        public static final String ST_MANDAT       = "019";
        public static final String ST_TABVERDIF    = "020";
        public static final String ST_TABERR       = "021";
        public static final String ST_INTERR       = "040";
        public static final String ST_MCDATAERR    = "041";
        public static final String ST_ERRKEY       = "042";
        public static final String ST_NOCARD       = "043";
        public static final String ST_PINBUSY      = "044";
        public static final String ST_RSPOVRFL     = "045";
        public static final String ST_NOSAM        = "051";
        public static final String ST_DUMBCARD     = "060";
        public static final String ST_ERRCARD      = "061";
        public static final String ST_CARDINVALIDAT    = "067";
        public static final String ST_CARDPROBLEMS     = "068";
        public static final String ST_CARDINVDATA      = "069";
        public static final String ST_CARDAPPNAV       = "070";
        public static final String ST_CARDAPPNAUT      = "071";
        public static final String ST_ERRFALLBACK      = "076";
        public static final String ST_INVAMOUNT        = "077";
        public static final String ST_ERRMAXAID        = "078";
        public static final String ST_CTLSSMULTIPLE    = "080";
        public static final String ST_CTLSSCOMMERR     = "081";
        public static final String ST_CTLSSINVALIDAT   = "082";
        public static final String ST_CTLSSPROBLEMS    = "083";
        public static final String ST_CTLSSAPPNAV      = "084";
        public static final String ST_CTLSSAPPNAUT     = "085";
        public static final String ST_MFERRFMT         = "101";
        public static final String ST_MFERR            = "102";
        public static final String ST_MFNFOUND         = "0100";
    }

    /**
     * Each identifier is compared with the first three characters of a packet in getParser.
     */
    public static class CommandID{
        public static final String GCR = "GCR";
        public static final String TLE = "TLE";
        public static final String TLI = "TLI";
        public static final String TLR = "TLR";
    }

    public CommandParser getParser(String packet) {
        // A packet shorter than three characters throws StringIndexOutOfBoundsException, and a
        // null packet throws NullPointerException. The string switch compares with equals.
        switch (packet.substring(0,3)) {
            // TLE and TLI fall through to the TLR case, so all three return null, as an unknown
            // identifier does. Example: "TLI0123" gives null, while "GCR..." gives a new
            // GCRParser.
            case CommandID.TLE:

            case CommandID.TLI:

            case CommandID.TLR:
                return null;

            case CommandID.GCR:
                return new GCRParser();
        }
        return null;
    }

    /**
     * getData splits a packet into named fields; generateResponse turns a field map into the reply
     * string.
     */
    public interface CommandParser {
        Map<String, String> getData(String packet);
        String generateResponse(Map<String, String> response);
    }
    /**
     * As a non-static inner class, each GCRParser keeps a reference to the BcComm that created it,
     * so code outside needs a BcComm instance to build one.
     */
    public class GCRParser implements CommandParser {
        /**
         * The packet is ignored, and each call returns a new, empty, modifiable HashMap.
         */
        public Map<String, String> getData(String packet) {
            return new HashMap<String, String>();
        }
        /**
         * The map is ignored; the reply is always "GCR".
         */
        public String generateResponse(Map<String, String> response) {
            return CommandID.GCR;
        }
    }

}
