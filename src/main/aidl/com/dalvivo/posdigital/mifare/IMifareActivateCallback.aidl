package com.dalvivo.posdigital.mifare;

interface IMifareActivateCallback {
    void onActivate(in byte[] data);
    void onError(String error);
}
