// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.led;

interface ULed {
    void turnOn(int light);
    void turnOff(int light);
}
