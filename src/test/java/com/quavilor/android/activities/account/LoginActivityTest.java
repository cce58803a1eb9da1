/*
 * Drives the login screen through three cases: a successful login that waits on the location
 * permission, a refusal from the server, and a dropped connection. fill builds a fresh activity
 * and types the credentials. Each test then clicks login and waits either for the screen to finish
 * or for a dialog message. Tests that want the click to go straight to the server grant location
 * on the application shadow first.
 */
package com.quavilor.android.activities.account;

import static com.quavilor.android.activities.account.Screens.click;
import static com.quavilor.android.activities.account.Screens.dialogMessage;
import static com.quavilor.android.activities.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Both location permissions, in the same order as the grant results fed back to the screen.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * setup() has bound the views before text is set. The values are typed as given, not trimmed,
     * so tests can pass padded input.
     */
    private LoginActivity fill(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password_edit_text)).setText(password);
        return activity;
    }

    /** J3: the location permission is asked first; once granted the login runs, stores the session and opens the Dashboard. */
    @Test
    public void loginAsksLocationThenOpensDashboard() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // The leading space has to be dropped by the screen, since the e-mail of the logged-in
        // user is compared below without it.
        final LoginActivity activity = fill(" ann@example.com", "secret1");
        click(activity, R.id.login_button);
        ShadowActivity shadow = shadowOf(activity);
        // 1004 is the request code the screen used for its permission request; the test answers
        // with the same code.
        assertEquals(1004, shadow.getLastRequestedPermission().requestCode);
        assertTrue(server.server.requests().isEmpty()); // nothing sent before the grant

        // Granting on the shadow does not call the activity back by itself, so
        // onRequestPermissionsResult is then called by hand with both grants, as the system would
        // after the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(1004, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> activity.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The activity sets RESULT_OK before it finishes.
        assertEquals(LoginActivity.RESULT_OK, shadow.getResultCode());
        assertTrue(SessionManager.isLoggedIn());
        assertEquals("ann@example.com", User.getCurrentUser().getEmail());
    }

    /** A wrong password shows the server's error and stores no session. */
    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LoginActivity activity = fill("ann@example.com", "wrong");
        click(activity, R.id.login_button);
        // The expected text is the server's own error message, so the dialog shows the message
        // from the answer rather than a local string.
        idleUntil(() -> "Invalid email or password.".equals(dialogMessage()));
        assertTrue(!activity.isFinishing() && !SessionManager.isLoggedIn());
    }

    /** A lost connection (no answer from the server) shows the failure dialog. */
    @Test
    public void lostConnectionShowsFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        LoginActivity activity = fill("ann@example.com", "secret1");
        // Shutting the server down before the click makes the request fail with no answer, which
        // takes the connection-failure path.
        server.server.shutdown();
        click(activity, R.id.login_button);
        idleUntil(() -> activity.getString(R.string.connection_failed_try_again).equals(dialogMessage()));
        // No next activity means the screen stayed open and the Dashboard was never started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
