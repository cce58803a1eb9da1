/*
 * Drives the Welcome screen under Robolectric in two ways. The first test clicks each of three
 * controls and reads from the activity's shadow which screen each one asked to start. The second
 * starts the screen with a session-expired extra and reads the message of the dialog it shows.
 * Screens.dialogMessage is the only view of dialogs here, and the first test expects it to give
 * null after all three clicks.
 */
package com.quavilor.android.activities.welcome;

import static com.quavilor.android.activities.account.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavilor.android.R;
import com.quavilor.android.activities.account.LoginActivity;
import com.quavilor.android.activities.account.RegisterActivity;
import com.quavilor.android.activities.account.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J2: the Welcome screen's three ways on, and the session-expired message. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void buttonsOpenRegisterLoginAndCompatibility() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The two arrays are parallel, so buttons[i] must open screens[i]; reordering one without
        // the other fails the test.
        int[] buttons = {R.id.create_account_button, R.id.login_button, R.id.check_compatibility_layout};
        Class<?>[] screens = {RegisterActivity.class, LoginActivity.class, CompatibilityActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            // Each call takes the oldest start recorded by startActivityForResult, so every pass
            // compares only the start that the latest click made, as long as each click starts
            // exactly one screen.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // None of the three clicks may leave a dialog showing.
        assertEquals(null, Screens.dialogMessage());
    }

    @Test
    public void sessionExpiredStartSaysSo() {
        // The boolean extra "session_expired" is all that separates this start from the plain one
        // above, so the screen must read it during setup.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("session_expired", true)).setup().get();
        assertEquals(activity.getString(R.string.dialog_message_session_expired), Screens.dialogMessage());
    }
}
