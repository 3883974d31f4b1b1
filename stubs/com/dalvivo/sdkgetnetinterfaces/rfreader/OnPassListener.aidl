// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.rfreader;

interface OnPassListener {
    void onCardPass(int cardType);
    void onFail(int error);
}
