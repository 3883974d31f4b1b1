/*
 * Returns the firmware version straight from the vendor constant NlBuild.VERSION.NL_FIRMWARE.
 */
package com.dalvivo.posdigital.service.device;

import android.newland.os.NlBuild;

public class DeviceInfoNewland implements DeviceInfo {
    @Override
    public String getFirmwareVersion() {
        return NlBuild.VERSION.NL_FIRMWARE;
    }
}
