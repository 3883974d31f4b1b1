package br.com.talrezo.sunmi.ppcomp.hcless;

import com.sunmi.pay.hardware.aidlv2.bean.AidV2;
import com.sunmi.pay.hardware.aidlv2.bean.EmvTermParamV2;

import java.util.Map;

/**
 * Contactless flow log; switched off, so the show, setLevel and debug calls do nothing.
 */
public class HCLESS_Log {

    public static void show(String format, Object... args) {
    }

    public static void setLevel(char action) {
    }

    /**
     * The name of an HCLESS_Util tag type, for log lines.
     */
    public static String tagTypeToString(int tagType) {
        switch (tagType) {
            case HCLESS_Util.HCLESS_TAG_TERMINAL:
                return "TERMINAL";
            case HCLESS_Util.HCLESS_TAG_AID:
                return "AID";
            case HCLESS_Util.HCLESS_TAG_CAPK:
                return "CAPK";
            case HCLESS_Util.HCLESS_TAG_COMMON:
                return "COMMON";
            default:
                return String.valueOf(tagType);
        }
    }

    public static void debugAidV2(AidV2 aid) {
    }

    public static void debugDataTerm(Map<Integer, String> dataTerm) {
    }

    public static void debugEmvTermParam(EmvTermParamV2 termParam) {
    }
}
