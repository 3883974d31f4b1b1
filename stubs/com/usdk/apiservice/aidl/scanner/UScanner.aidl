// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.scanner;

import android.os.Bundle;
import com.usdk.apiservice.aidl.scanner.OnScanListener;

interface UScanner {
    void startScan(in Bundle param, OnScanListener listener);
}
