// Stand-in for the Sunmi PayLib system-parameter service (not available here): parameters from the terminal's identity (Build) and a store for the rest.
package sunmi.paylib;

import android.os.Build;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class BasicOptV2 {

    /** The text reported for every kernel version key. */
    private static final String KERNEL_VERSION = "Stand in 1";

    private final Map<String, String> params = new HashMap<>();

    /**
     * "SN", "DeviceModel" and "PN" come from Build when asked; version keys give a fixed text; any
     * other key gives what setSysParam stored, or "".
     */
    public String getSysParam(String key) throws RemoteException {
        switch (key) {
            case "SN":
                return Build.SERIAL;
            case "DeviceModel":
                return Build.MODEL;
            case "PN":
                return Build.PRODUCT;
            case "EMVVersion":
            case "EntryVersion":
            case "PaypassVersion":
            case "PaywaveVersion":
            case "AEVersion":
            case "DPASVersion":
            case "PUREVersion":
            case "JCBVersion":
                return KERNEL_VERSION;
            default:
                synchronized (params) {
                    String value = params.get(key);
                    return value == null ? "" : value;
                }
        }
    }

    public void setSysParam(String key, String value) throws RemoteException {
        synchronized (params) {
            params.put(key, value);
        }
    }

    /**
     * Beeps the terminal's buzzer; this stand-in has none, so nothing happens.
     */
    public void buzzerOnDevice(int count, int frequency, int duration, int interval) throws RemoteException {
    }
}
