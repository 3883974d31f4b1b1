// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces;

import android.os.Bundle;

interface UDeviceService {
    void register(in Bundle param, IBinder callback);
    void debugLog(in Bundle param);
    IBinder getDeviceManager();
    IBinder getSystemStatistics();
    IBinder getPrinter();
    IBinder getBeeper();
    IBinder getLed();
    IBinder getScanner(int cameraId);
    IBinder getMagReader();
    IBinder getIcCpuReader();
    IBinder getRfReader();
}
