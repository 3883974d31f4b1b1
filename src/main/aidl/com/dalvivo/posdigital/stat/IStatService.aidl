package com.dalvivo.posdigital.stat;

import com.dalvivo.posdigital.stat.IStatCallback;

interface IStatService {
    void getMifareStatus(IStatCallback callback);
    void getMifareStatusFail(IStatCallback callback);
    void getNfcStatus(IStatCallback callback);
    void getAllAppNfcStatus(IStatCallback callback);
    void getNfcStatusFail(IStatCallback callback);
    void getAllAppNfcStatusFail(IStatCallback callback);
    void getChipStatusFail(IStatCallback callback);
    void getAllAppChipStatusFail(IStatCallback callback);
    void getChipStatus(IStatCallback callback);
    void getAllAppChipStatus(IStatCallback callback);
    void getAllAppPaperStatus(IStatCallback callback);
    void getPaperStatus(IStatCallback callback);
    void getMagStatus(IStatCallback callback);
    void getAllAppMagStatus(IStatCallback callback);
    void getMagStatusFail(IStatCallback callback);
    void getAllAppMagStatusFail(IStatCallback callback);
    void getAllStatisticsByApp(IStatCallback callback);
    void getAllStatisticsDifferenceByApp(IStatCallback callback);
}
