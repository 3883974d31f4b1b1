// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl;

import android.os.Bundle;

interface UDeviceService {
    void register(in Bundle param, IBinder callback);
    void debugLog(in Bundle param);
    IBinder getDeviceManager();
    IBinder getSystemStatistics();
    IBinder getPrinter();
    IBinder getBeeper();
    IBinder getLed(in Bundle param);
    IBinder getScanner(int cameraId);
    IBinder getMagReader();
    IBinder getICReader(int driverId, in Bundle param);
    IBinder getRFReader(in Bundle param);
}
