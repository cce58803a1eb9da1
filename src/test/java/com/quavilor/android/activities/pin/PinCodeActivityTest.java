/*
 * Covers creating, editing and removing a lock's PIN code against the rule's server. Setup seeds
 * only the owner and lock without logging in, so each test logs in after any extra seeding of its
 * own. A PIN key is any key with a non-null "pin_code", and fill writes the name and PIN fields
 * that both the add and the edit screens share.
 */
package com.quavilor.android.activities.pin;

import static com.quavilor.android.activities.invite.ContactInviteActivityTest.click;
import static com.quavilor.android.activities.invite.ContactInviteActivityTest.dialogMessage;
import static com.quavilor.android.activities.invite.ContactInviteActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20 add a PIN code, J21 edit and remove one; a missing name and a PIN the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class PinCodeActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private String lockId;

    @Before
    public void setUp() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
    }

    private JsonObject pinKey() {
        // Returns the first key with a PIN; null means the lock has no PIN key at all.
        for (JsonObject k : server.server.keys(lockId)) if (k.has("pin_code") && !k.get("pin_code").isJsonNull()) return k;
        return null;
    }

    private static void fill(android.app.Activity screen, String name, String pin) {
        ((EditText) screen.findViewById(R.id.name_edit_text)).setText(name);
        ((EditText) screen.findViewById(R.id.pin_code_edit_text)).setText(pin);
    }

    /** J20. */
    @Test
    public void addsAPinCodeAfterTheRulesAndTheServersRefusal() throws Exception {
        server.login("ann@example.com", "secret1");
        AddPinCodeActivity screen = Robolectric.buildActivity(AddPinCodeActivity.class,
                new Intent().putExtra("lock_id", lockId)).setup().get();
        // A blank name fails the local required-field check, shown as an input-layout error
        // synchronously after the click.
        fill(screen, " ", "1234");
        click(screen.findViewById(R.id.create_pin_button));
        assertEquals(screen.getString(R.string.required_field_missing),
                ((TextInputLayout) screen.findViewById(R.id.name_input_layout)).getError().toString());

        // "12a" is not rejected locally; it reaches the server, whose refusal appears as a dialog,
        // so the test waits for it and confirms no PIN key was created.
        fill(screen, "Home", "12a");
        click(screen.findViewById(R.id.create_pin_button));
        idleUntil(() -> dialogMessage() != null && dialogMessage().startsWith("PIN code must be 4 to 8 digits"));
        assertTrue(dialogMessage().startsWith("PIN code must be 4 to 8 digits"));
        assertEquals(null, pinKey());

        fill(screen, "Home", "1234");
        click(screen.findViewById(R.id.create_pin_button));
        idleUntil(screen::isFinishing);
        // Finishing with result code 4 follows the successful create, and the name entered is
        // stored as the key user's full name.
        assertEquals(4, shadowOf(screen).getResultCode());
        assertEquals("1234", pinKey().get("pin_code").getAsString());
        assertEquals("Home", pinKey().getAsJsonObject("user").get("full_name").getAsString());
    }

    /** J21. */
    @Test
    public void editsThenRemovesAPinCode() throws Exception {
        // Seeded before login so that the edit screen loads an existing PIN key by the "key_id"
        // extra.
        String keyId = server.server.addPinCode(lockId, "Home", "1234");
        server.login("ann@example.com", "secret1");
        Intent intent = new Intent().putExtra("lock_id", lockId).putExtra("key_id", keyId);
        EditPinCodeActivity screen = Robolectric.buildActivity(EditPinCodeActivity.class, intent).setup().get();
        assertEquals("Home", ((EditText) screen.findViewById(R.id.name_edit_text)).getText().toString());
        assertEquals("1234", ((EditText) screen.findViewById(R.id.pin_code_edit_text)).getText().toString());
        fill(screen, "Back door", "5678");
        click(screen.findViewById(R.id.save_pin_button));
        idleUntil(screen::isFinishing);
        assertEquals("5678", pinKey().get("pin_code").getAsString());
        assertEquals("Back door", pinKey().getAsJsonObject("user").get("full_name").getAsString());

        // A fresh screen from the same intent loads the edited key; its remove button deletes it
        // and finishes.
        EditPinCodeActivity again = Robolectric.buildActivity(EditPinCodeActivity.class, intent).setup().get();
        click(again.findViewById(R.id.remove_pin_button));
        idleUntil(again::isFinishing);
        assertTrue(again.isFinishing());
        assertEquals(null, pinKey());
    }
}
