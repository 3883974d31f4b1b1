/*
 * Fallback for unmatched manufacturers; it always reports an empty firmware version.
 */
package com.dalvivo.posdigital.service.device;

public class DeviceInfoOther implements DeviceInfo {
    @Override
    public String getFirmwareVersion() {
        return "";
    }
}
