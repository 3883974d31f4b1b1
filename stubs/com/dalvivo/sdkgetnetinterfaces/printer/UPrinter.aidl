// Stand-in for the Sunmi device service app (not available here): only the members this app calls.
package com.dalvivo.sdkgetnetinterfaces.printer;

import android.graphics.Bitmap;
import com.dalvivo.sdkgetnetinterfaces.printer.OnPrintListener;

interface UPrinter {
    int getStatus();
    void setPrnGray(int gray);
    void addText(int align, String text);
    void addBarCode(int align, int width, int height, String barcode);
    void addQrCode(int align, int imageHeight, int eccLevel, String qrCode);
    void addBitmap(int align, in Bitmap bitmap);
    void defineFontFormat(int font);
    void startPrint(OnPrintListener listener);
}
