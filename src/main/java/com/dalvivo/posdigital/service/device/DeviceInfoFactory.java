/*
 * Picks the DeviceInfo implementation for the running device by matching the upper-cased build
 * manufacturer against four known names, and returns a new instance on every call.
 */
package com.dalvivo.posdigital.service.device;

import android.os.Build;

import java.util.Locale;

public class DeviceInfoFactory {

    /**
     * Read once at class load; Locale.ENGLISH keeps the upper-casing independent of the device
     * locale.
     */
    public static final String MANUFACTURER = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);

    public static final String NEWLAND = "NEWLAND";
    public static final String INGENICO = "INGENICO";
    public static final String LANDI = "LANDI";
    public static final String SUNMI = "SUNMI";

    private DeviceInfoFactory() {
        throw new IllegalStateException("Utility class");
    }

    public static DeviceInfo getDeviceInfo() {
        switch (MANUFACTURER) {
            case NEWLAND:
                return new DeviceInfoNewland();
            case LANDI:
            // LANDI and INGENICO share one implementation.
            case INGENICO:
                return new DeviceInfoIngenico();
            case SUNMI:
                return new DeviceInfoSunmi();
            default:
                return new DeviceInfoOther();
        }
    }
}
