// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.icreader;

import com.usdk.apiservice.aidl.icreader.OnInsertListener;

interface UICCpuReader {
    void searchCard(OnInsertListener listener);
    void stopSearch();
}
