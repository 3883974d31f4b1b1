// Stand-in for the Ingenico/LANDI device service app (not available here): only the members this app calls.
package com.usdk.apiservice.aidl.printer;

import com.usdk.apiservice.aidl.printer.OnPrintListener;

interface UPrinter {
    int getStatus();
    void setPrnGray(int gray);
    void addText(int align, String text);
    void addBarCode(int align, int codeWidth, int codeHeight, String barCode);
    void addQrCode(int align, int imageHeight, int eccLevel, String qrCode);
    void addBmpImage(int offset, int mode, in byte[] image);
    void addImage(int align, in byte[] imageData);
    void setHzSize(int size);
    void setHzScale(int scale);
    void setAscSize(int size);
    void setAscScale(int scale);
    void setYSpace(int space);
    void startPrint(OnPrintListener listener);
}
