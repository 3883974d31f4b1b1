package com.dalvivo.posdigital.led;

interface ILedService {
    void turnOnAll();
    void turnOffAll();
    void turnOnRed();
    void turnOffRed();
    void turnOnBlue();
    void turnOffBlue();
    void turnOnYellow();
    void turnOffYellow();
    void turnOnGreen();
    void turnOffGreen();
}
