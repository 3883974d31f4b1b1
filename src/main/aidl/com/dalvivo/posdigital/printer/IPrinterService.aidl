package com.dalvivo.posdigital.printer;

import android.graphics.Bitmap;
import com.dalvivo.posdigital.printer.IPrinterCallback;

interface IPrinterService {
    int getStatus();
    void setGray(int gray);
    void addText(int align, String text);
    void addBarCode(int align, String barcode);
    void addQrCode(int align, int imageHeight, String qrCode);
    void addImageBitmap(int align, in Bitmap bitmap);
    void addImageByteArray(int align, in byte[] byteArray);
    void defineFontFormat(int fontFormat);
    void init();
    void print(IPrinterCallback callback);
    void printAndRemovePaper(IPrinterCallback callback);
}
