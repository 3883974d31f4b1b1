// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.device;

import com.dalvivo.sdkgetnetinterfaces.device.DeviceInfo;

interface UDeviceManager {
    DeviceInfo getDeviceInfo();
}
