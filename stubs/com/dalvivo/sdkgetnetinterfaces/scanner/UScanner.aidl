// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.scanner;

import android.os.Bundle;
import com.dalvivo.sdkgetnetinterfaces.scanner.OnScanListener;

interface UScanner {
    void startScan(in Bundle param, OnScanListener listener);
}
