// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.beeper;

interface UBeeper {
    void startBeep(int milliseconds);
}
