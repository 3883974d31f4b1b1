package com.dalvivo.posdigital.info;

import com.dalvivo.posdigital.info.IInfoCallback;

interface IInfoService {
    void info(IInfoCallback callback);
}
