// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.magreader;

import android.os.Bundle;

interface OnSwipeListener {
    void onSuccess(in Bundle track);
    void onError(int error);
    void onTimeout();
}
