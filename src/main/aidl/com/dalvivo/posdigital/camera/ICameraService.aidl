package com.dalvivo.posdigital.camera;

import com.dalvivo.posdigital.camera.ICameraCallback;

interface ICameraService {
    void readFront(int timeout, ICameraCallback callback);
    void readBack(int timeout, ICameraCallback callback);
}
