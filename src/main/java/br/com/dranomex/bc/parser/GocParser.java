/*
 * Parses a request that starts with fixed-width fields and ends with length-prefixed blocks,
 * storing each slice in the inherited in_data map under a GOC_ key. The one or two tag lists at
 * the end are decoded through BerTLV and collected in requestedTags in the order they appear.
 * GOC_RESPONSE holds the reply layout, and the constructor installs it as response_fields.
 */
package br.com.dranomex.bc.parser;

import java.util.ArrayList;
import java.util.HashMap;

public class GocParser extends CommandParser {

    /**
     * Assigned on every parse that gets past the fixed fields, because the first tag list is read
     * unconditionally.
     */
    ArrayList<BerTLV.TAG> requestedTags;

    public static final String GOC_AMOUNT = "GOC_AMOUNT";
    public static final String GOC_CASHBACK = "GOC_CASHBACK";
    public static final String GOC_EXCLIST = "GOC_EXCLIST";
    public static final String GOC_CONNECT = "GOC_CONNECT";
    public static final String GOC_RUF1 = "GOC_RUF1";
    public static final String GOC_METHOD = "GOC_METHOD";
    public static final String GOC_KEYIDX = "GOC_KEYIDX";
    public static final String GOC_WKENC = "GOC_WKENC";
    public static final String GOC_RISKMAN = "GOC_RISKMAN";
    public static final String GOC_FLRLIMIT = "GOC_FLRLIMIT";
    public static final String GOC_TPBRS = "GOC_TPBRS";
    public static final String GOC_TVBRS = "GOC_TVBRS";
    public static final String GOC_ACQPRLEN = "GOC_ACQPRLEN";
    public static final String GOC_ACQPR = "GOC_ACQPR";
    public static final String GOC_TAGS1LEN = "GOC_TAGS1LEN";
    public static final String GOC_TAGS1 = "GOC_TAGS1";
    public static final String CMD_LEN2 = "CMD_LEN2";
    public static final String GOC_TAGS2LEN = "GOC_TAGS2LEN";
    public static final String GOC_TAGS2 = "GOC_TAGS2";
    public static final String CMD_LEN3 = "CMD_LEN3";
    public static final String GOC_MTPBRS = "GOC_MTPBRS";


    public ArrayList<BerTLV.TAG> getRequestedTags() {
        return requestedTags;
    }

    //GOC
    public GocParser(String buffer, String commCode) {
        this.in_data = new HashMap<>();
        response_fields = GOC_RESPONSE.values();

        // Fixed offsets: AMOUNT 0-12, CASHBACK 12-24, EXCLIST 24, CONNECT 25, RUF1 26, METHOD 27,
        // KEYIDX 28-30, WKENC 30-62, RISKMAN 62, FLRLIMIT 63-71, TPBRS 71-73, TVBRS 73-81, MTPBRS
        // 81-83, then ACQPRLEN at 83-86.
        int ini = 0;
        int fin = 12;
        in_data.put(GOC_AMOUNT, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 12;

        in_data.put(GOC_CASHBACK, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 1;

        in_data.put(GOC_EXCLIST, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 1;

        in_data.put(GOC_CONNECT, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 1;

        in_data.put(GOC_RUF1, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 1;

        in_data.put(GOC_METHOD, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 2;

        in_data.put(GOC_KEYIDX, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 32;

        in_data.put(GOC_WKENC, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 1;

        in_data.put(GOC_RISKMAN, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 8;

        in_data.put(GOC_FLRLIMIT, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 2;

        in_data.put(GOC_TPBRS, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 8;

        in_data.put(GOC_TVBRS, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 2;

        // GOC_MTPBRS is read right after GOC_TVBRS, and this statement order sets the offsets;
        // moving it would shift every later field.
        in_data.put(GOC_MTPBRS, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 3;

        in_data.put(GOC_ACQPRLEN, buffer.substring(ini, fin));
        // The ACQPRLEN value is used directly as a character count, while the tag lengths below
        // are doubled. For example "010" reads ACQPR from 86 to 96, and "000" leaves GOC_ACQPR
        // absent.
        int lenAcqPR = Integer.parseInt(buffer.substring(ini, fin));
        ini = fin;
        fin = ini + lenAcqPR;

        if (ini != fin)
            in_data.put(GOC_ACQPR, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 3;

        in_data.put(GOC_TAGS1LEN, buffer.substring(ini, fin));
        // Tag lengths count bytes of hex text, so "005" takes 10 characters. This block is read
        // even when its length is zero.
        int tag1Len = Integer.parseInt(buffer.substring(ini, fin)) * 2;
        ini = fin;
        fin = ini + tag1Len;

        in_data.put(GOC_TAGS1, buffer.substring(ini, fin));
        requestedTags = BerTLV.getTags(buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 3;
        // When the buffer ends at or before the end of the three-character GOC_TAGS2LEN slot,
        // parsing stops with GOC_TAGS2LEN and GOC_TAGS2 both absent.
        if (fin >= buffer.length())
            return;

        in_data.put(GOC_TAGS2LEN, buffer.substring(ini, fin));
        int lenTag2 = Integer.parseInt(buffer.substring(ini, fin)) * 2;
        ini = fin;
        fin = ini + lenTag2;
        // A zero second length stores GOC_TAGS2LEN but no GOC_TAGS2, and adds no tags.
        if (lenTag2 == 0)
            return;

        in_data.put(GOC_TAGS2, buffer.substring(ini, fin));

        // Second-list tags are appended, so requestedTags keeps the first list's tags ahead of the
        // second list's.
        requestedTags.addAll(BerTLV.getTags(buffer.substring(ini, fin)));
    }

    /**
     * Reply layout: mostly one-character flags plus a 16-character GOC_PINBLK and a 20-character
     * GOC_KSN, all left-padded. GOC_DECISION and GOC_PINOFF pad with "1" and the others with "0".
     * GOC_EMVDAT is the only optional field and is unpadded with width 0.
     */
    public enum GOC_RESPONSE implements CommandField {

        GOC_DECISION("GOC_DECISION", 1, true, true, false, "1"),
        GOC_SIGNAT("GOC_SIGNAT", 1, true, true, false, "0"),
        GOC_PINOFF("GOC_PINOFF", 1, true, true, false, "1"),
        GOC_ERRPINOFF("GOC_ERRPINOFF", 1, true, true, false, "0"),
        GOC_PBLOCKED("GOC_PBLOCKED", 1, true, true, false, "0"),
        GOC_PINONL("GOC_PINONL", 1, true, true, false, "0"),
        GOC_PINBLK("GOC_PINBLK", 16, true, true, false, "0"),
        GOC_KSN("GOC_KSN", 20, true, true, false, "0"),
        GOC_EMVDTLEN("GOC_EMVDTLEN", 3, true, true, false, "0"),
        GOC_EMVDAT("GOC_EMVDAT", 0, false),
        GOC_ACQRDLEN("GOC_ACQRDLEN", 3, true, true, false, "0");

        private final String name;
        private final int len;
        private final boolean mandatory;
        private final boolean is_padded;
        private final String pad_character;
        private final boolean is_right_padded;

        GOC_RESPONSE(String name, int len, boolean mandatory, boolean is_padded, boolean is_right_padded, String pad_character) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = is_padded;
            this.pad_character = pad_character;
            this.is_right_padded = is_right_padded;
        }

        GOC_RESPONSE(String name, int len, boolean mandatory) {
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
