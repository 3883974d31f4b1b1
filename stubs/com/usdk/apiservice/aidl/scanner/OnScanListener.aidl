// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.scanner;

interface OnScanListener {
    void onSuccess(String code);
    void onError(int error);
    void onTimeout();
    void onCancel();
}
