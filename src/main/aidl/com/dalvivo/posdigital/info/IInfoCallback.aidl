package com.dalvivo.posdigital.info;

import com.dalvivo.posdigital.info.InfoResponse;

interface IInfoCallback {
    void onInfo(in InfoResponse response);
    void onError(String message);
}
