package com.dalvivo.posdigital.service.device

import sunmi.paylib.SunmiPayKernel

class DeviceInfoSunmi(): DeviceInfo {

    override fun getFirmwareVersion(): String {
        var firmwareVersion = ""

        try {
            firmwareVersion = SunmiPayKernel.getInstance().mIDeviceInfo.firmwareVersion
        } catch (ex : Exception) {
            // Falls back to an empty version when the kernel is unavailable
        }

        return firmwareVersion
    }


}
