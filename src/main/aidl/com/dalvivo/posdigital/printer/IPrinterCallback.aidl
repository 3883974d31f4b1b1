package com.dalvivo.posdigital.printer;

interface IPrinterCallback {
    void onSuccess();
    void onError(int errorCode);
}
