// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.led;

interface ULed {
    void turnOn(int light);
    void turnOff(int light);
}
