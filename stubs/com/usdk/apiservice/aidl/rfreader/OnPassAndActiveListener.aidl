// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.rfreader;

interface OnPassAndActiveListener {
    void onActivate(in byte[] data);
    void onFail(int error);
}
