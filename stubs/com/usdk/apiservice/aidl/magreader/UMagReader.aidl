// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.magreader;

import com.usdk.apiservice.aidl.magreader.OnSwipeListener;

interface UMagReader {
    void enableTrack(int track);
    void searchCard(int timeout, OnSwipeListener listener);
    void stopSearch();
}
