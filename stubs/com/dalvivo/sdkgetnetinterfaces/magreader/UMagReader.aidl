// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.magreader;

import com.dalvivo.sdkgetnetinterfaces.magreader.OnSwipeListener;

interface UMagReader {
    void enableTrack(int track);
    void searchCard(int timeout, OnSwipeListener listener);
    void stopSearch();
}
