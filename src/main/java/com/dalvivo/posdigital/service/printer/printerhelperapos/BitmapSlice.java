package com.dalvivo.posdigital.service.printer.printerhelperapos;

import android.graphics.Bitmap;

/**
 * One horizontal strip of an image to print. The index (1-based, top to bottom) orders the strips
 * as they are made; only the strip's bitmap is read.
 */
class BitmapSlice {

    private final Bitmap bitmap;

    BitmapSlice(int index, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
