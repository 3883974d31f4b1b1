// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.icreader;

import com.dalvivo.sdkgetnetinterfaces.icreader.OnInsertListener;

interface UICCpuReader {
    void searchCard(OnInsertListener listener);
    void stopSearch();
}
