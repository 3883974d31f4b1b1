// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.device;

import com.usdk.apiservice.aidl.device.DeviceInfo;

interface UDeviceManager {
    DeviceInfo getDeviceInfo();
}
