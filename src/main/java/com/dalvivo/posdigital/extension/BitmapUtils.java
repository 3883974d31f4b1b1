package com.dalvivo.posdigital.extension;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Encodes the bitmap as PNG, the same kind of bytes that clients send to addImageByteArray.
     * The bitmap is left as it is (not recycled).
     */
    public static byte[] convertToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
