/*
 * Exercises LockKeyActivity as the lock owner viewing a guest's key: each spinner or date change
 * is sent to the server without a save button, so the tests wait on the server's copy of the key.
 * setUp seeds owner, guest, lock and guest key, logs the owner in and opens the screen on that
 * key. Notification choices are checked in GeofencePrefs rather than on the server. The second
 * test checks that a server refusal rolls the expiry field back.
 */
package com.quavilor.android.activities.key;

import static com.quavilor.android.activities.invite.ContactInviteActivityTest.click;
import static com.quavilor.android.activities.invite.ContactInviteActivityTest.idleUntil;
import static com.quavilor.android.activities.invite.ContactInviteActivityTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19: the owner edits a guest's key (role, expiry, notifications) and revokes it. */
@RunWith(RobolectricTestRunner.class)
public class LockKeyActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private String lockId;
    private String keyId;
    /**
     * Already set up, so each test begins with the key loaded on screen.
     */
    private LockKeyActivity screen;

    @Before
    public void setUp() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.server.addUser("bo@example.com", "secret2", "Bo Dyke");
        lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        keyId = server.server.addKey(lockId, "bo@example.com", "guest");
        server.login("ann@example.com", "secret1");
        screen = Robolectric.buildActivity(LockKeyActivity.class, new Intent().putExtra("key_id", keyId)).setup().get();
    }

    /**
     * Linear scan of the lock's keys by id; returns null once the key is revoked.
     */
    private JsonObject key() {
        for (JsonObject k : server.server.keys(lockId)) if (k.get("id").getAsString().equals(keyId)) return k;
        return null;
    }

    @Test
    public void editsRoleExpiryAndNotificationsThenRevokes() {
        assertEquals("Bo Dyke", ((TextView) screen.findViewById(R.id.user_name_text_view)).getText().toString());
        ((AppCompatSpinner) screen.findViewById(R.id.user_admin_spinner)).setSelection(0);
        idleUntil(() -> "admin".equals(key().get("role").getAsString()));
        assertEquals("admin", key().get("role").getAsString());

        // Month 2 is March, so the stored expiry starts with "2031-03-03".
        pickDate(screen, R.id.expiration_date_input_group, 2031, 2, 3);
        idleUntil(() -> key().has("expiration_date") && !key().get("expiration_date").isJsonNull());
        assertTrue(key().get("expiration_date").getAsString().startsWith("2031-03-03"));

        ((AppCompatSpinner) screen.findViewById(R.id.notification_spinner)).setSelection(1);
        // The notification setting is stored per account and per key id; position 1 of the spinner
        // is stored as 1.
        GeofencePrefs prefs = new GeofencePrefs("ann@example.com", screen, null);
        idleUntil(() -> prefs.getNotificationSetting(keyId) == 1);
        assertEquals(1, prefs.getNotificationSetting(keyId));

        click(screen.findViewById(R.id.delete_user_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(null, key());
    }

    @Test
    public void serverRefusesAnExpiryBeforeTheStartAndTheScreenPutsItBack() {
        // The start date must reach the server first, hence the wait, so that the earlier expiry
        // is refused against it.
        pickDate(screen, R.id.start_date_input_group, 2031, 5, 20);
        idleUntil(() -> key().has("start_date") && !key().get("start_date").isJsonNull());
        pickDate(screen, R.id.expiration_date_input_group, 2031, 0, 10);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // On refusal the screen shows a toast and resets the expiry field to its no-date text, and
        // the server keeps no expiry.
        assertEquals(screen.getString(R.string.key_expiration_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.no_date_set),
                ((TextView) screen.findViewById(R.id.expiration_date_text_view)).getText().toString());
        assertFalse(key().has("expiration_date") && !key().get("expiration_date").isJsonNull());
    }
}
