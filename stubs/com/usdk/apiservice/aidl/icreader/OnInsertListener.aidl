// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.icreader;

interface OnInsertListener {
    void onCardInsert();
    void onFail(int error);
}
