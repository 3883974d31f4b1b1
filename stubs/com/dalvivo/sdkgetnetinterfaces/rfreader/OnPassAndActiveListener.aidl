// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.rfreader;

interface OnPassAndActiveListener {
    void onActivate(in byte[] data);
    void onFail(int error);
}
