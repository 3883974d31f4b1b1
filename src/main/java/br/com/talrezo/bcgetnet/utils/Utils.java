package br.com.talrezo.bcgetnet.utils;

import com.dalvivo.bcgetnetinterfaces.interfaces.Callbacks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Helpers over the GCR answer, whose layout starts with CARDTYPE(2) STATCHIP(1) APPTYPE(2) ACQIDX(2)
 * RECIDX(2), then track 1 as length(2) + 76 chars and track 2 as length(2) + 37 chars.
 */
public class Utils {

    private static final int TRK1LEN = 9;
    private static final int TRK2LEN = TRK1LEN + 2 + 76;

    public static String getTrack1(String gcrOutput) {
        return field(gcrOutput, TRK1LEN);
    }

    public static String getTrack2(String gcrOutput) {
        return field(gcrOutput, TRK2LEN);
    }

    public static byte[] decodeTrack1(String track1) {
        return track1.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] decodeTrack2(String track2) {
        return track2.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] mergeTracks(byte[] track1, byte[] track2) {
        byte[] merged = new byte[track1.length + track2.length];
        System.arraycopy(track1, 0, merged, 0, track1.length);
        System.arraycopy(track2, 0, merged, track1.length, track2.length);
        return merged;
    }

    /**
     * The GCR answer is passed on as the pinpad gave it.
     */
    public static String injectTrackDataResponse(byte[] trackData, String resp) {
        return resp;
    }

    /**
     * One JSON object per button: its key function and its corners.
     */
    public static String createPinpadJson(List<Callbacks.ButtonPos> buttons) {
        JSONArray array = new JSONArray();
        try {
            for (Callbacks.ButtonPos button : buttons) {
                array.put(new JSONObject()
                        .put("key", button.getFunc().name())
                        .put("left", button.getTopLeft().x)
                        .put("top", button.getTopLeft().y)
                        .put("right", button.getBottomRight().x)
                        .put("bottom", button.getBottomRight().y));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return array.toString();
    }

    /**
     * The field whose 2-digit length starts at lengthPos, cut to that length.
     */
    private static String field(String gcrOutput, int lengthPos) {
        int length = Integer.parseInt(gcrOutput.substring(lengthPos, lengthPos + 2));
        return gcrOutput.substring(lengthPos + 2, lengthPos + 2 + length);
    }
}
