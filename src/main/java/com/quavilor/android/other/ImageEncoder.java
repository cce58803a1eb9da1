/*
 * Turns an image, given as a bitmap or a file uri, into JPEG bytes and then into Base64 text; the
 * uri form decodes the file and goes through the bitmap form.
 */
package com.quavilor.android.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Images as Base64 JPEG text, the body of the "base64" image uploads.
 */
public class ImageEncoder {

    /**
     * The uri is a file uri from ImagePicker's picked file.
     */
    public static String encodeToBase64(Uri uri) {
        return encodeToBase64(BitmapFactory.decodeFile(uri.getPath()));
    }

    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP leaves out line breaks, so the text is one unbroken line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
