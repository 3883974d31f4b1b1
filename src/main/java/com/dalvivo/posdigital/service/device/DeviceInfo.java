package com.dalvivo.posdigital.service.device;

import android.os.Build;

import java.lang.reflect.Field;

public interface DeviceInfo {
    String getFirmwareVersion();

    /**
     * Returns "" when Build.VERSION_CODES has no public fields, otherwise the last field name
     * listed.
     */
    default String getOSVersion() {
        String version = "";
        final Field[] fields = Build.VERSION_CODES.class.getFields();
        for (final Field field : fields) {
            version = field.getName();
        }
        return version;
    }
}
