/*
 * Queues a bitmap on a UPrinter as a run of horizontal slices, each converted to bytes and added
 * with the given alignment. The same printer is returned whether or not this succeeds.
 */
package com.dalvivo.posdigital.service.printer.printerhelperapos;

import android.graphics.Bitmap;

import com.dalvivo.posdigital.extension.BitmapUtils;
import com.usdk.apiservice.aidl.printer.UPrinter;

import java.util.List;

import timber.log.Timber;

public class PrinterHelper {


    private static String className = "PrinterHelper";

    public UPrinter addBitmap(int align, UPrinter uPrinter, Bitmap bitmap) {
        try {
            List<BitmapSlice> bitmapSlices = PrintingDataGenerator.generatePrintingSlices(bitmap);
            uPrinter.setYSpace(0);
            for (BitmapSlice slice : bitmapSlices) {
                uPrinter.addImage(align, BitmapUtils.convertToByteArray(slice.getBitmap()));
            }
        } catch (Exception e) {
            // Any exception is only logged, including the null-bitmap check in the generator.
            // Slices added before a failure stay queued.
            Timber.tag(className).e(e.toString());
        }
        return uPrinter;
    }

}
