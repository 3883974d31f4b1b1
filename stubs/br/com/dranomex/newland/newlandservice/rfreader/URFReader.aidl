// Stand-in for the Newland device service app (not available here): only the members this app calls.
package br.com.dranomex.newland.newlandservice.rfreader;

import br.com.dranomex.newland.newlandservice.rfreader.ApduResult;
import br.com.dranomex.newland.newlandservice.rfreader.OnPassListener;
import br.com.dranomex.newland.newlandservice.rfreader.OnPassAndActiveListener;

interface URFReader {
    void searchCard(OnPassListener listener);
    void searchCardAndActivate(OnPassAndActiveListener listener);
    void stopSearch();
    int authSector(int sector, int keyType, in byte[] key);
    int authBlock(int block, int keyType, in byte[] key);
    int readBlock(int block, out byte[] data);
    int writeBlock(int block, in byte[] data);
    int activate(int cardType, out byte[] data);
    ApduResult exchangeApdu(in byte[] apdu);
    byte[] getCardSerialNo(in byte[] activateData);
    int increaseValue(int block, int value);
    int decreaseValue(int block, int value);
    int restoreRAM(int block);
    int transferRAM(int block);
    boolean isExist();
    void halt();
}
