/*
 * Turns Base64 image text into a Drawable. Base64.decode throws on invalid input, and bytes that
 * are not an image give a null bitmap, which is still wrapped.
 */
package com.belvovik.mobileads;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

public final class BitmapDecoder {
    public static Drawable decodeBase64Drawable(Resources res, String iconBase64) {
        byte[] decodedByte = Base64.decode(iconBase64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        return new BitmapDrawable(res, bitmap);
    }
}
