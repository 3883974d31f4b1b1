// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.rfreader;

import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.rfreader.ApduResult;
import com.usdk.apiservice.aidl.rfreader.OnPassListener;
import com.usdk.apiservice.aidl.rfreader.OnPassAndActiveListener;

interface URFReader {
    void searchCard(OnPassListener listener);
    void searchCardAndActivate(OnPassAndActiveListener listener);
    void stopSearch();
    int authSector(int sector, int keyType, in byte[] key);
    int authBlock(int block, int keyType, in byte[] key);
    int readBlock(int block, out BytesValue data);
    int writeBlock(int block, in byte[] data);
    int activate(int cardType, out BytesValue data);
    ApduResult exchangeApdu(in byte[] apdu);
    byte[] getCardSerialNo(in byte[] activateData);
    int increaseValue(int block, int value);
    int decreaseValue(int block, int value);
    int restoreRAM(int block);
    int transferRAM(int block);
    boolean isExist();
    void halt();
}
