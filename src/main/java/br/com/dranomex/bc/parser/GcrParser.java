/*
 * Reads a fixed-layout request string into the inherited in_data map by walking an ini/fin cursor
 * over a run of fixed-width fields. A two-digit count then decides how many four-character
 * application ids follow, and each id is stored under a numbered key. The two trailing fields are
 * stored only if the buffer reaches them. GCR_RESPONSE lists the reply fields with their widths
 * and padding, and the constructor installs it as response_fields.
 */
package br.com.dranomex.bc.parser;

import java.util.HashMap;

public class GcrParser extends CommandParser {

    public static final String GCR_ACQIDXREQ = "GCR_ACQIDXREQ";
    public static final String GCR_APPTYPREQ = "GCR_APPTYPREQ";
    public static final String GCR_AMOUNT = "GCR_AMOUNT";
    public static final String GCR_DATE = "GCR_DATE";
    public static final String GCR_TIME = "GCR_TIME";
    public static final String GCR_TABVER = "GCR_TABVER";
    public static final String GCR_QTDAPP = "GCR_QTDAPP";
    public static final String GCR_IDAPP = "GCR_IDAPP";
    public static final String GCR_CTLSON = "GCR_CTLSON";
    public static final String GCR_TRNTYPE = "GCR_TRNTYPE";

    //GCR
    public GcrParser(String buffer) {
        in_data = new HashMap<>();
        response_fields = GCR_RESPONSE.values();

        int ini;
        int fin;

        // Fixed offsets: ACQIDXREQ 0-2, APPTYPREQ 2-4, AMOUNT 4-16, DATE 16-22, TIME 22-28, TABVER
        // 28-38 and QTDAPP 38-40. A buffer shorter than 40 characters throws
        // StringIndexOutOfBoundsException.
        ini = 0;
        fin = ini + 2;

        in_data.put(GCR_ACQIDXREQ, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 2;

        in_data.put(GCR_APPTYPREQ, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 12;

        in_data.put(GCR_AMOUNT, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 6;

        in_data.put(GCR_DATE, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 6;

        in_data.put(GCR_TIME, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 10;

        in_data.put(GCR_TABVER, buffer.substring(ini, fin));
        ini = fin;
        fin = ini + 2;

        // QTDAPP must parse as an integer, or Integer.parseInt throws NumberFormatException out of
        // the constructor.
        int qtdapp = Integer.parseInt(buffer.substring(ini, fin));
        in_data.put(GCR_QTDAPP, buffer.substring(ini, fin));
        ini = fin;

        if (qtdapp > 0) {
            for (int i = 0; i < qtdapp; i++) {
                // Keys are numbered from 1. With QTDAPP "02" the ids land in GCR_IDAPP1 (offsets
                // 40-44) and GCR_IDAPP2 (44-48).
                in_data.put(GCR_IDAPP + (i + 1), buffer.substring(ini, ini + 4));
                ini = ini + 4;
            }
        }
        // Recomputes the cursor from the count instead of using the loop's value, which gives the
        // same offset: 40 + 2*4 = 48 in the example above.
        ini = fin + qtdapp * 4;

        fin = ini + 1;
        // substring throws when the buffer ends early, and the empty catch swallows it. Both
        // GCR_CTLSON and GCR_TRNTYPE are then absent, or only GCR_TRNTYPE is absent when the
        // buffer ends right after GCR_CTLSON.
        try {
            String ctlson = buffer.substring(ini, fin);
            in_data.put(GCR_CTLSON, ctlson);
            ini = fin;
            fin = ini + 2;

            String trntype = buffer.substring(ini, fin);
            in_data.put(GCR_TRNTYPE, trntype);
        } catch (Exception e) {
        }
    }

    /**
     * Reply layout: GCR_TRK1, GCR_TRK2, GCR_TRK3, GCR_PAN, GCR_APPLABEL and GCR_CHNAME pad with
     * spaces on the right. GCR_STATCHIP pads with "2", and the other padded fields pad with "0" on
     * the left.
     */
    public enum GCR_RESPONSE implements CommandField {

        GCR_CARDTYPE("GCR_CARDTYPE", 2, true, true, false, "0"),
        GCR_STATCHIP("GCR_STATCHIP", 1, true, true, false, "2"),
        GCR_APPTYPE("GCR_APPTYPE", 2, true, true, false, "0"),
        GCR_ACQIDX("GCR_ACQIDX", 2, true, true, false, "0"),
        GCR_RECIDX("GCR_RECIDX", 2, true, true, false, "0"),
        GCR_TRK1LEN("GCR_TRK1LEN", 2, true, true, false, "0"),
        GCR_TRK1("GCR_TRK1", 76, true, true, true, " "),
        GCR_TRK2LEN("GCR_TRK2LEN", 2, true, true, false, "0"),
        GCR_TRK2("GCR_TRK2", 37, true, true, true, " "),
        GCR_TRK3LEN("GCR_TRK3LEN", 3, true, true, false, "0"),
        GCR_TRK3("GCR_TRK3", 104, true, true, true, " "),
        GCR_PANLEN("GCR_PANLEN", 2, true, true, false, "0"),
        GCR_PAN("GCR_PAN", 19, true, true, true, " "),
        GCR_PANSEQNO("GCR_PANSEQNO", 2, true, true, false, "0"),
        GCR_APPLABEL("GCR_APPLABEL", 16, true, true, true, " "),
        GCR_SRVCODE("GCR_SRVCODE", 3, true, true, false, "0"),
        GCR_CHNAME("GCR_CHNAME", 26, true, true, true, " "),
        /**
         * GCR_CARDEXP and GCR_EXTNUM use the three-argument constructor, so they have fixed widths
         * but no padding.
         */
        GCR_CARDEXP("GCR_CARDEXP", 6, true),
        GCR_EXTNUMLEN("GCR_EXTNUMLEN", 2, true, true, false, "0"),
        GCR_EXTNUM("GCR_EXTNUM", 19, true),
        GCR_BALANCE("GCR_BALANCE", 8, true, true, false, "0"),
        GCR_ISSCNTRY("GCR_ISSCNTRY", 3, true, true, false, "0"),
        GCR_ACQRDLEN("GCR_ACQRDLEN", 3, true, true, false, "0"),
        /**
         * GCR_ACQRD has width 0 and is the only optional reply field.
         */
        GCR_ACQRD("GCR_ACQRD", 0, false);

        private final String name;
        private final int len;
        private final boolean mandatory;
        private final boolean is_padded;
        private final String pad_character;
        private final boolean is_right_padded;

        GCR_RESPONSE(String name, int len, boolean mandatory, boolean is_padded, boolean is_right_padded, String pad_character) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = is_padded;
            this.pad_character = pad_character;
            this.is_right_padded = is_right_padded;
        }

        GCR_RESPONSE(String name, int len, boolean mandatory) {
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
