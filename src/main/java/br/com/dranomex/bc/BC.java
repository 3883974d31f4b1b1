package br.com.dranomex.bc;

import android.content.Context;
import android.os.Build;

import com.dalvivo.bcgetnetinterfaces.response.BCResponse;
import com.newland.pos.sdk.device.Device;

import java.util.HashMap;
import java.util.Map;

import br.com.dranomex.bc.parser.GinParser;
import br.com.dranomex.bc.parser.GinParser.GIN_RESPONSE;

/**
 * The pinpad library's entry point. Only GIN "00" (device information) is answered.
 */
public class BC {
    private final Context context;
    private final Callbacks callbacks;
    private boolean opened;

    private BC(Context context, Callbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public static BC build(Context context, Callbacks callbacks) {
        return new BC(context, callbacks);
    }

    public int open() {
        opened = true;
        return 0;
    }

    /**
     * "00" gives the 100-character GIN device block; any other input gives an empty output.
     */
    public BCResponse getInfo(String input) {
        if (!"00".equals(input)) {
            return new BCResponse("GIN", "", 0);
        }
        String serial = Device.getSN();
        Map<String, String> fields = new HashMap<>();
        put(fields, GIN_RESPONSE.GIN_MNAME, Build.MANUFACTURER);
        put(fields, GIN_RESPONSE.GIN_MODEL, Build.MODEL);
        put(fields, GIN_RESPONSE.GIN_CTLSSUP, "C");
        put(fields, GIN_RESPONSE.GIN_SOVER, Build.VERSION.RELEASE);
        put(fields, GIN_RESPONSE.GIN_SPECVER, "1.08");
        put(fields, GIN_RESPONSE.GIN_MANVER, BuildConfig.BC_VERSION);
        put(fields, GIN_RESPONSE.GIN_SERNUM, serial == null ? "" : serial.trim());

        GinParser parser = new GinParser();
        parser.addToResponse(fields);
        return new BCResponse("GIN", parser.generateResponse(input), 0);
    }

    // The parser pads but never cuts, so a longer value would shift every later field.
    private static void put(Map<String, String> fields, GIN_RESPONSE field, String value) {
        fields.put(field.getName(), value.length() > field.getLen() ? value.substring(0, field.getLen()) : value);
    }
}
