/*
 * Cuts a bitmap into horizontal strips of at most 256 rows, numbered from 1, so that each strip
 * can be printed in turn. generatePrintingSlices checks for null, splits the bitmap through
 * splitBitmap and recycles the source only when more than one strip was made. That limit matters
 * because Android may return the source bitmap itself when a strip covers the whole image.
 */
package com.dalvivo.posdigital.service.printer.printerhelperapos;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class PrintingDataGenerator {

    private static final int BITMAP_BLOCK_SIZE = 256;
    private static final int BITMAP_SLICE_INCREASE_SIZE = 0;

    private PrintingDataGenerator() {
        throw new IllegalStateException("Utility class");
    }

    public static List<BitmapSlice> generatePrintingSlices(Bitmap bitmap) {
        Objects.requireNonNull(bitmap, "The printing bitmap is null");
        List<BitmapSlice> bitmapSlices = splitBitmap(bitmap, BITMAP_BLOCK_SIZE, BITMAP_SLICE_INCREASE_SIZE);
        if (bitmapSlices.size() > 1) {
            recycleBitmap(bitmap);
        }
        return bitmapSlices;
    }

    private static List<BitmapSlice> splitBitmap(Bitmap bitmap, int splitWidth, int increaseWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        List<BitmapSlice> bitmapSlices = new ArrayList<>();
        int startY = 0;
        int ySize = splitWidth;
        int forIndex = 1;
        while (startY < height) {
            // The last strip is clipped to the rows that remain: a 600-row bitmap gives strips of
            // 256, 256 and 88 rows.
            if (startY + ySize >= height) {
                ySize = height - startY;
            }
            Bitmap b = Bitmap.createBitmap(bitmap, 0, startY, width, ySize);
            BitmapSlice slice = new BitmapSlice(forIndex, b);
            bitmapSlices.add(slice);
            startY += ySize;
            // With BITMAP_SLICE_INCREASE_SIZE at 0, every strip except the last keeps the 256-row
            // height.
            ySize += increaseWidth;
            forIndex++;
        }
        return bitmapSlices;
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
