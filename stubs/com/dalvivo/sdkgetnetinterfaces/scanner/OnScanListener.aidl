// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.scanner;

interface OnScanListener {
    void onSuccess(String code);
    void onError(int error);
    void onTimeout();
    void onCancel();
}
