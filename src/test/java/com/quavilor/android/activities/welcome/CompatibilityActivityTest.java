/*
 * Runs the compatibility screen against the server rule: the send button must refuse to submit
 * while no photo is picked or the e-mail address is malformed, showing a dialog for each case.
 * Once storage permission is granted and two photos are picked, a valid address produces one
 * report on the server, and the server's reply is shown in a dialog.
 */
package com.quavilor.android.activities.welcome;

import static com.quavilor.android.activities.account.Screens.click;
import static com.quavilor.android.activities.account.Screens.dialogMessage;
import static com.quavilor.android.activities.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.account.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatibilityActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** J9: without a photo or with a bad e-mail nothing is sent; with two photos and an e-mail the server gets them and its reply is shown. */
    @Test
    public void photosAndEmailAreSent() throws Exception {
        // Same as setupActivity: builds the screen and takes it through create, start and resume.
        CompatibilityActivity activity = Robolectric.buildActivity(CompatibilityActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("ann@example.com");
        // A valid address but no photo yet, so the photo prompt is expected.
        click(activity, R.id.send_button);
        assertEquals(activity.getString(R.string.dialog_message_select_a_photo_of_lock), dialogMessage());

        // Storage permission is granted before tapping add photo, so each tap goes straight to
        // picking an image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Picks two images, named door0 and door1, which the report's photo count must match.
        for (int i = 0; i < 2; i++) {
            click(activity, R.id.add_photo_image_view);
            Screens.pickImage(activity, "door" + i);
        }
        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("ann@example");
        click(activity, R.id.send_button);
        assertEquals(activity.getString(R.string.dialog_message_invalid_email), dialogMessage());
        assertTrue(server.server.requests().isEmpty());

        ((EditText) activity.findViewById(R.id.email_edit_text)).setText("ann@example.com");
        click(activity, R.id.send_button);
        // Idles until the report has reached the server and a dialog beginning with Thanks is
        // shown; the null check covers the time before any dialog exists.
        idleUntil(() -> !server.server.compatibilityReports().isEmpty() && dialogMessage() != null && dialogMessage().startsWith("Thanks"));
        JsonObject report = server.server.compatibilityReports().get(0);
        assertEquals("ann@example.com", report.get("email").getAsString());
        assertEquals(2, report.get("photos").getAsInt());
    }
}
