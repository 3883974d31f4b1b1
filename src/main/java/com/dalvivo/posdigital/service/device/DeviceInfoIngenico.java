/*
 * Reads the firmware version from the system property ro.epay.firmware through reflection on
 * android.os.SystemProperties. It returns an empty string when the property is unset or when any
 * reflective step fails.
 */
package com.dalvivo.posdigital.service.device;

import java.lang.reflect.Method;

import timber.log.Timber;

public class DeviceInfoIngenico implements DeviceInfo {
    private static final String TAG = DeviceInfoIngenico.class.getName();

    @Override
    public String getFirmwareVersion() {
        String firmware = "";
        try {
            ClassLoader cl = this.getClass().getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");

            //Parameters Types
            Class<?>[] paramTyp = new Class<?>[2];
            paramTyp[0] = String.class;
            paramTyp[1] = String.class;

            // Looks up the get(key, default) overload that takes two Strings.
            Method get = SystemProperties.getMethod("get", paramTyp);

            //Parameters
            Object[] params = new Object[2];
            params[0] = "ro.epay.firmware";
            params[1] = "";

            // get is static, so the receiver argument is ignored; the empty-string default comes
            // back when the property is absent.
            firmware = (String) get.invoke(SystemProperties, params);

        } catch (Exception e) {
            Timber.tag(TAG).e("Não foi possível resgatar o firmware: %s", e.getMessage());
        }
        return firmware;
    }
}
