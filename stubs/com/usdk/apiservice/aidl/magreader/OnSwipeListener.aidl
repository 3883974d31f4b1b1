// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.magreader;

import android.os.Bundle;

interface OnSwipeListener {
    void onSuccess(in Bundle track);
    void onError(int error);
    void onTimeout();
}
