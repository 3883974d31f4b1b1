package com.dalvivo.posdigital.service.device;

import android.os.Build;

import java.lang.reflect.Field;

public interface DeviceInfo {
    String getFirmwareVersion();

    /**
     * Returns the Build.VERSION_CODES name whose value is the device's SDK level, or "" when none
     * matches.
     */
    default String getOSVersion() {
        String version = "";
        final Field[] fields = Build.VERSION_CODES.class.getFields();
        for (final Field field : fields) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) version = field.getName();
            } catch (Exception ignored) {
            }
        }
        return version;
    }
}
