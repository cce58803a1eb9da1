/*
 * Handles the two steps of one gallery pick. pickImage opens a chooser for any image source, and
 * the activity's onActivityResult passes its arguments to getPickedFile, which copies the chosen
 * content into a new cache file. The fixed request code ties the result back to this helper.
 */
package com.quavilor.android.other;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery and copies it into a private file.
 */
public class ImagePicker {
    // Distinct from the request codes the screens use (0, 1, 14, 15, 17, 21).
    private static final int PICK_IMAGE_REQUEST = 30;

    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), PICK_IMAGE_REQUEST);
    }

    /**
     * The picked image as a file in the cache folder; null for another request, a cancelled pick,
     * or an image that cannot be read.
     */
    public static File getPickedFile(Activity activity, int requestCode, int resultCode, Intent data) {
        // data is tested before data.getData(), so a cancelled pick with no intent returns null
        // instead of throwing.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        try {
            // The current time in the name gives each pick its own file instead of overwriting the
            // last one.
            File file = new File(activity.getCacheDir(), "picked_image_" + System.currentTimeMillis() + ".jpg");
            InputStream in = activity.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
