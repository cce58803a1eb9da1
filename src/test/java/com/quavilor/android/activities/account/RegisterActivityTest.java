/*
 * Tests account creation with and without a photo, field checks that stop bad input before any
 * request, and the server refusing a taken e-mail. FIELDS and LAYOUTS list the form's inputs and
 * their error holders in the same order. fill, error and pickAvatar are package-visible so the
 * credentials test can reuse them. open() grants location first, so no permission request stands
 * between the create button and the server.
 */
package com.quavilor.android.activities.account;

import static com.quavilor.android.activities.account.Screens.click;
import static com.quavilor.android.activities.account.Screens.dialogMessage;
import static com.quavilor.android.activities.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Order matters: fill writes the i-th value into the i-th id, so values are passed as first
     * name, last name, e-mail, password, confirmation.
     */
    static final int[] FIELDS = {R.id.user_first_name_edit_text, R.id.user_last_name_edit_text, R.id.user_email_edit_text,
            R.id.user_password_edit_text, R.id.user_confirm_password_edit_text};
    /**
     * Same order as FIELDS, so index i of each array refers to the same input.
     */
    static final int[] LAYOUTS = {R.id.user_first_name_input_layout, R.id.user_last_name_input_layout, R.id.user_email_input_layout,
            R.id.user_password_input_layout, R.id.user_confirm_password_input_layout};

    /**
     * Fills only as many fields as values are given; more values than ids would throw
     * ArrayIndexOutOfBoundsException.
     */
    static void fill(Activity activity, int[] fields, String... values) {
        for (int i = 0; i < values.length; i++) ((EditText) activity.findViewById(fields[i])).setText(values[i]);
    }

    /**
     * Returns null when the layout shows no error, which is how a field that passed is checked.
     */
    static CharSequence error(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    /** Picks a photo on the avatar as a user would: storage granted, the picker answers with an image. */
    static void pickAvatar(Activity activity) throws Exception {
        // Storage is granted first so the avatar click goes straight to the picker instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, R.id.user_avatar_thumbnail_layout);
        // Answers the picker the click opened; this throws if the click started no activity for
        // result.
        Screens.pickImage(activity, "avatar");
    }

    private RegisterActivity open() {
        // The tests here never answer permission dialogs, so location is granted before the screen
        // is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** J5: a new account with a photo is created and logged in; with no locks the no-locks screen opens. */
    @Test
    public void createAccountWithPhotoOpensAccountEmpty() throws Exception {
        final RegisterActivity activity = open();
        pickAvatar(activity);
        fill(activity, FIELDS, "Ann", "Lee", "ann@example.com", "secret1", "secret1");
        click(activity, R.id.create_account_button);
        idleUntil(() -> activity.isFinishing());
        assertEquals(AccountEmptyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ann Lee", server.server.user("ann@example.com").get("full_name").getAsString());
        // A non-null avatar_url shows the picked photo was uploaded for the new account.
        assertFalse(server.server.user("ann@example.com").get("avatar_url").isJsonNull());
        assertTrue(SessionManager.isLoggedIn());
    }

    /** J5 without a photo: the account is created with no upload. */
    @Test
    public void createAccountWithoutPhoto() throws Exception {
        final RegisterActivity activity = open();
        fill(activity, FIELDS, "Ann", "Lee", "ann@example.com", "secret1", "secret1");
        click(activity, R.id.create_account_button);
        idleUntil(() -> activity.isFinishing());
        assertEquals(AccountEmptyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.server.user("ann@example.com").get("avatar_url").isJsonNull());
        // Exactly one request reached the server, so account creation without a photo sends
        // nothing beyond the create call.
        assertEquals(1, server.server.requests().size());
    }

    /** The field checks refuse empty fields, a bad e-mail, a short and an unmatched password; nothing is sent. */
    @Test
    public void fieldChecksRefuseInput() {
        RegisterActivity activity = open();
        // With every field empty, each of the five layouts shows the required-field error, both
        // passwords included.
        click(activity, R.id.create_account_button);
        for (int layout : LAYOUTS) assertEquals(activity.getString(R.string.required_field_missing), error(activity, layout));

        // "ann@example" is refused as an e-mail, "abc" as too short, and "abd" because it differs
        // from "abc".
        fill(activity, FIELDS, "Ann", "Lee", "ann@example", "abc", "abd");
        click(activity, R.id.create_account_button);
        // The first-name error is gone once that field has text, so errors are worked out again on
        // each click rather than kept from the last one.
        assertNull(error(activity, R.id.user_first_name_input_layout));
        assertEquals(activity.getString(R.string.invalid_email), error(activity, R.id.user_email_input_layout));
        assertEquals(activity.getString(R.string.password_too_short), error(activity, R.id.user_password_input_layout));
        assertEquals(activity.getString(R.string.confirm_password_not_match_password), error(activity, R.id.user_confirm_password_input_layout));
        assertTrue(server.server.requests().isEmpty());
    }

    /** The server's refusal is shown and the screen stays. */
    @Test
    public void serverErrorIsShown() throws Exception {
        // The user already exists, so the server refuses to register the same e-mail again.
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        final RegisterActivity activity = open();
        fill(activity, FIELDS, "Ann", "Lee", "ann@example.com", "secret1", "secret1");
        click(activity, R.id.create_account_button);
        idleUntil(() -> "Email has already been taken.".equals(dialogMessage()));
        assertTrue(!activity.isFinishing());
    }
}
