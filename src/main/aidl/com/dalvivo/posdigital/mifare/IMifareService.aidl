package com.dalvivo.posdigital.mifare;

import com.dalvivo.posdigital.mifare.APDUResponse;
import com.dalvivo.posdigital.mifare.IMifareCallback;
import com.dalvivo.posdigital.mifare.IMifareActivateCallback;

interface IMifareService {
    APDUResponse exchangeAPDU(in byte[] apdu);
    int activate(int cardType);
    void halt();
    String getCardSerialNo(int cardType);
    void searchCard(IMifareCallback callback);
    void searchCardAndActivate(IMifareActivateCallback callback);
    int authenticateSectorWithKeyA(int index, in byte[] key);
    int authenticateBlockWithKeyA(int index, in byte[] key);
    int authenticateSectorWithKeyB(int index, in byte[] key);
    int authenticateBlockWithKeyB(int index, in byte[] key);
    void close();
    int decrement(int index, int value);
    int increment(int index, int value);
    boolean isExist();
    String readBlock(int index);
    int restore(int index);
    int transfer(int index);
    int writeBlock(int index, String data);
}
