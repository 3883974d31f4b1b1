package com.dalvivo.posdigital.stat;

import com.dalvivo.posdigital.stat.StatResponse;

interface IStatCallback {
    void onStatistic(in StatResponse response);
    void onError(String message);
}
