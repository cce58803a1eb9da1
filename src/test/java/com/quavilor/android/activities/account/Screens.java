/*
 * Shared steps the account tests use to act on a screen and wait for it: clicking and then idling,
 * waiting on a condition, answering an image picker, and reading the message of the dialog on
 * screen.
 */
package com.quavilor.android.activities.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.quavilor.android.Await;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Test support for the account screens: waiting on the server's answers, reading a dialog. */
public final class Screens {
    private Screens() {
    }

    /** Idles the main looper until the condition holds (Retrofit answers arrive there). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Await.until returns false when the condition never held. That is turned into a failure
        // here, so a stuck test stops instead of asserting on stale state.
        if (!Await.until(condition)) throw new AssertionError("timed out");
    }

    /** Clicks a bound view and idles the main looper, which also lets ButterKnife take the next click. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the picker the screen just opened with a small image, as the gallery would. */
    public static void pickImage(Activity activity, String name) throws Exception {
        // The image is written into the activity's cache directory and handed over as a file URI.
        // A 2x2 RGB PNG is enough for the screen to decode as a picture.
        File image = new File(activity.getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", image);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
    }

    /** The message of the latest dialog shown, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waiting on a message cannot match an old dialog
        // that has already closed.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        // Reads the standard message view; a dialog without one yields null.
        return message == null ? null : message.getText().toString();
    }
}
