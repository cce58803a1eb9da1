/*
 * Checks the lock info screen under Robolectric: open seeds an owner and one lock with a given
 * time zone and handedness "unlocked", signs in and builds the screen with the lock id. Tests edit
 * the name, time zone and handedness fields, save, and read the lock record back from the server
 * kept by StandInServerRule. idleUntil is package-private and static, and the other settings tests
 * in this package import it for their own polling.
 */
package com.quavilor.android.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.quavilor.android.Await;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J23: lock info (name, time zone, handedness) saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class QuavilorInfoActivityTest {
    /**
     * Tests seed the rule's server, sign in through it and read the saved lock record back from
     * it.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private QuavilorInfoActivity open() throws Exception {
        // Starts from "America/Chicago", so any change to the time zone spinner shows up as a
        // different saved value.
        return open("America/Chicago");
    }

    private QuavilorInfoActivity open(String timeZone) throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        String lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        // A null time zone is stored as is, which aLockWithoutTimeZoneKeepsNone relies on.
        server.server.setLockField(lockId, "time_zone", timeZone);
        // Stored as "unlocked", which the handedness spinner shows as position 1.
        server.server.setLockField(lockId, "handedness", "unlocked");
        server.login("ann@example.com", "secret1");
        // As SettingsFragment sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuavilorInfoActivity.class)
                .putExtra("parameter_lock", lockId);
        return Robolectric.buildActivity(QuavilorInfoActivity.class, intent).setup().get();
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Uses Await.until's default step and ignores its result, so callers must assert the
        // condition themselves afterwards.
        Await.until(done);
    }

    @Test
    public void savesNameTimeZoneAndHandedness() throws Exception {
        final QuavilorInfoActivity activity = open();
        String lockId = activity.getIntent().getStringExtra("parameter_lock");
        // "unlocked" maps to handedness position 1; choosing position 0 below saves "locked".
        assertEquals(1, ((Spinner) activity.findViewById(R.id.lock_handedness_spinner)).getSelectedItemPosition());
        ((EditText) activity.findViewById(R.id.lock_name_edit_text)).setText(" Back door ");
        ((Spinner) activity.findViewById(R.id.lock_timezone_spinner)).setSelection(6);
        ((Spinner) activity.findViewById(R.id.lock_handedness_spinner)).setSelection(0);
        // Before this save, the name is set with surrounding spaces and time zone position 6 is
        // chosen; the saved values below show the trimmed name and "America/New_York" for position
        // 6.
        activity.findViewById(R.id.save_button).performClick();
        // Saving goes through the server asynchronously, so the test polls until the screen
        // finishes.
        idleUntil(() -> activity.isFinishing());

        assertTrue(activity.isFinishing());
        assertEquals("Back door", server.server.lock(lockId).get("name").getAsString());
        assertEquals("America/New_York", server.server.lock(lockId).get("time_zone").getAsString());
        assertEquals("locked", server.server.lock(lockId).get("handedness").getAsString());
    }

    /** A lock with no time zone keeps none when saved (its time zone row is hidden). */
    @Test
    public void aLockWithoutTimeZoneKeepsNone() throws Exception {
        // With a null time zone the screen hides the time zone row, so a plain save has no zone
        // value to send.
        final QuavilorInfoActivity activity = open(null);
        String lockId = activity.getIntent().getStringExtra("parameter_lock");
        activity.findViewById(R.id.save_button).performClick();
        idleUntil(() -> activity.isFinishing());

        // The saved record still holds JSON null, not an empty string or a default zone.
        assertTrue(server.server.lock(lockId).get("time_zone").isJsonNull());
    }

    /** Signed out meanwhile (no client to send with), a save leaves no progress dialog up. */
    @Test
    public void aSaveWithNoClientLeavesNoDialogUp() throws Exception {
        QuavilorInfoActivity activity = open();
        // Clears all three credentials after the screen has loaded, so the save finds no client to
        // send with.
        SessionManager.saveCredentials(null, null, null);
        activity.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the latest dialog without a null check, so this also requires that the save opened
        // a dialog, which must then be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        QuavilorInfoActivity activity = open();
        String lockId = activity.getIntent().getStringExtra("parameter_lock");
        ((EditText) activity.findViewById(R.id.lock_name_edit_text)).setText("   ");
        // A name of only spaces is trimmed to empty before the check, so it is refused like an
        // empty field.
        activity.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.settings_name_cannot_be_empty),
                ((TextInputLayout) activity.findViewById(R.id.lock_name_input_layout)).getError().toString());
        // A refused save stays on the screen and sends nothing, so the server still has the seeded
        // name "Front".
        assertFalse(activity.isFinishing());
        assertEquals("Front", server.server.lock(lockId).get("name").getAsString());
    }
}
