package com.dalvivo.posdigital.camera;

interface ICameraCallback {
    void onSuccess(String code);
    void onError(String error);
    void onTimeout();
    void onCancel();
}
