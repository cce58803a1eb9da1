/*
 * Covers the password-reset screen. The e-mail typed on the login screen is carried over and sent
 * to the server trimmed, while empty or malformed input is refused on the screen and no request is
 * made.
 */
package com.quavilor.android.activities.account;

import static com.quavilor.android.activities.account.Screens.click;
import static com.quavilor.android.activities.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /** J6: from the login screen, the typed e-mail goes to the server as a password reset. */
    @Test
    public void resetIsRequestedForTheLoginEmail() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit_text)).setText("ann@example.com ");
        // The typed address ends with a space, but the server records it without one, so the value
        // is trimmed somewhere between this click and the reset request.
        click(login, R.id.forgot_password_label);
        Intent next = shadowOf(login).getNextStartedActivity();

        // The reset screen is built from the intent the login screen started, so the extras the
        // login passed reach it as they would in a real launch.
        final ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        click(activity, R.id.reset_password_button);
        idleUntil(() -> activity.isFinishing());
        // passwordResets records each reset request, so a one-element list also shows the reset
        // was sent exactly once.
        assertEquals(Collections.singletonList("ann@example.com"), server.server.passwordResets());
    }

    /** An empty or malformed e-mail is refused on the screen; nothing is sent. */
    @Test
    public void emptyOrBadEmailIsRefused() {
        // Built with no intent, so the e-mail field starts empty.
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        TextInputLayout layout = activity.findViewById(R.id.account_email_input_layout);
        // An empty field gives the required-field error; the same layout then shows the
        // invalid-e-mail error once "ann@" is typed.
        click(activity, R.id.reset_password_button);
        assertEquals(activity.getString(R.string.required_field_missing), layout.getError());
        ((EditText) activity.findViewById(R.id.account_email_edit_text)).setText("ann@");
        click(activity, R.id.reset_password_button);
        assertEquals(activity.getString(R.string.invalid_email), layout.getError());
        // requests() lists everything the server received, so an empty list means neither click
        // sent anything.
        assertTrue(server.server.requests().isEmpty());
    }
}
