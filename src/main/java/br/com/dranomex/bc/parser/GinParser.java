/*
 * Builds a reply string from values already placed in the inherited out_data map; it parses no
 * request, so in_data starts empty. generateResponse first pads each stored GIN_RESPONSE value in
 * place, then concatenates a fixed set of fields chosen by the indicator argument. Indicator "00"
 * selects GIN_MNAME through GIN_SERNUM, and any other value selects GIN_ACQNAM, GIN_APPVERS,
 * GIN_ACQPROP and GIN_RUF2.
 */
package br.com.dranomex.bc.parser;

import com.newland.pos.sdk.util.StringUtils;

import java.util.HashMap;

public class GinParser extends CommandParser {

    public GinParser() {
        in_data = new HashMap<>();

        response_fields = GIN_RESPONSE.values();
    }

    /**
     * Changes out_data in place: padded values replace the originals, so later reads of the map
     * see the padded text.
     */
    public String generateResponse(String ind) {
        for (CommandField field : response_fields) {
            if (out_data.containsKey(field.getName())) {
                // Skips keys missing from out_data and fields of width 0, though every GIN field
                // has a nonzero width.
                if (field.getLen() != 0) {
                    // Any exception from the padding call is swallowed, and that field's value
                    // stays as it was.
                    try {
                        // An empty pad string means no padding; otherwise only the first character
                        // of the pad string is used.
                        if (field.getPaddedCharacter().length() > 0) {
                            String value;
                            // GIN_MNAME, GIN_MODEL and GIN_MANVER are right-padded, so they go to
                            // padEnd; all other fields go to padStart.
                            if (field.isRightPadded()) {
                                value = StringUtils.padEnd(out_data.get(field.getName()), field.getLen(), field.getPaddedCharacter().charAt(0));
                            } else {
                                value = StringUtils.padStart(out_data.get(field.getName()), field.getLen(), field.getPaddedCharacter().charAt(0));
                            }
                            out_data.put(field.getName(), value);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        String buffer = null;

        // A null ind makes the switch throw NullPointerException. Cases "01" to "03" build the
        // same string as the default case.
        switch (ind){
            case "00":
                // A key absent from out_data adds the text "null" through string concatenation. If
                // each value is exactly its field width, this layout is 20+19+1+20+4+16+20 = 100
                // characters.
                buffer = out_data.get(GIN_RESPONSE.GIN_MNAME.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_MODEL.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_CTLSSUP.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_SOVER.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_SPECVER.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_MANVER.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_SERNUM.getName());
                break;
            case "01":
            case "02":
            case "03":
                // If each value is exactly its field width, this layout is 20+13+7+2 = 42
                // characters. GIN_RUF2 pads with "0" and the others pad with spaces.
                buffer =  out_data.get(GIN_RESPONSE.GIN_ACQNAM.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_APPVERS.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_ACQPROP.getName()) +
                        out_data.get(GIN_RESPONSE.GIN_RUF2.getName());
                break;
            default:
                buffer = out_data.get(GIN_RESPONSE.GIN_ACQNAM.getName()) +
                            out_data.get(GIN_RESPONSE.GIN_APPVERS.getName()) +
                            out_data.get(GIN_RESPONSE.GIN_ACQPROP.getName()) +
                            out_data.get(GIN_RESPONSE.GIN_RUF2.getName());
                break;

        }
        return buffer;
    }

    /**
     * Every field is optional and padded. Fields such as GIN_KRNLVER, GIN_CTLSVER and GIN_DUKPT
     * are padded if present, but they appear in neither output layout.
     */
    public enum GIN_RESPONSE implements CommandField {

        GIN_MNAME("GIN_MNAME", 20, false, true, true, " "),
        GIN_MODEL("GIN_MODEL", 19, false, true, true, " "),
        GIN_CTLSSUP("GIN_CTLSSUP", 1, false, true, false, " "),
        GIN_SOVER("GIN_SOVER", 20, false, true, false, " "),
        GIN_SPECVER("GIN_SPECVER", 4, false, true, false, " "),
        GIN_MANVER("GIN_MANVER", 16, false, true, true, " "),
        GIN_SERNUM("GIN_SERNUM", 20, false, true, false, " "),
        GIN_ACQNAM("GIN_ACQNAM", 20, false, true, false, " "),
        GIN_KRNLVER("GIN_KRNLVER", 12, false, true, false, " "),
        GIN_APPVERS("GIN_APPVERS", 13, false, true, false, " "),
        GIN_CTLSVER("GIN_CTLSVER", 4, false, true, false, " "),
        GIN_MCTLSVER("GIN_MCTLSVER", 3, false, true, false, " "),
        GIN_VCTLSVER("GIN_VCTLSVER", 3, false, true, false, " "),
        GIN_DUKPT("GIN_DUKPT", 1, false, true, false, " "),
        GIN_ACQNAME("GIN_ACQNAME", 20, false, true, false, " "),
        GIN_ACQPROP("GIN_ACQPROP", 7, false, true, false, " "),
        GIN_RUF1("GIN_RUF1", 3, false, true, false, " "),
        GIN_RUF2("GIN_RUF2", 2, false, true, false, "0"),
        GIN_RUF3("GIN_RUF3", 20, false, true, false, " ");

        private final String name;
        private final int len;
        private final boolean mandatory;
        private final boolean is_padded;
        private final String pad_character;
        private final boolean is_right_padded;

        GIN_RESPONSE(String name, int len, boolean mandatory, boolean is_padded, boolean is_right_padded, String pad_character) {
            this.name = name;
            this.len = len;
            this.mandatory = mandatory;
            this.is_padded = is_padded;
            this.pad_character = pad_character;
            this.is_right_padded = is_right_padded;
        }

        GIN_RESPONSE(String name, int len, boolean mandatory) {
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
