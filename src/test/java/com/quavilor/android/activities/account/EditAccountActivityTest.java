/*
 * Checks the account-editing screen in two ways: saving changed fields to the server and to the
 * local user, and signing out with every piece of session state torn down. Both tests open the
 * screen as a user who owns one lock, so there is a lock list to cache and then clear. Server
 * answers arrive on other threads, so each action is followed by idleUntil on a visible result
 * before anything is asserted.
 */
package com.quavilor.android.activities.account;

import static com.quavilor.android.activities.account.Screens.click;
import static com.quavilor.android.activities.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.welcome.WelcomeActivity;
import com.quavilor.android.bluetooth.sense.GeofenceManager;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.service.tapToUnlock.TapToUnlockService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Adds the user and a lock they own before logging in, so both the session and the lock list
     * have content when the activity is built.
     */
    private EditAccountActivity open() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        server.login("ann@example.com", "secret1");
        return Robolectric.buildActivity(EditAccountActivity.class).setup().get();
    }

    /** J7: the account's fields are shown, edited and saved to the server. */
    @Test
    public void editSavesTheAccount() throws Exception {
        final EditAccountActivity activity = open();
        // The server keeps one full name, and the first-name field shows only its first word.
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.user_first_name_edit_text)).getText().toString());
        ((EditText) activity.findViewById(R.id.user_last_name_edit_text)).setText("Ray");
        ((EditText) activity.findViewById(R.id.user_phone_edit_text)).setText("555 0100");
        // After the save the activity finishes. On the server, full_name becomes the unchanged
        // first name and the new last name joined by a space, and the new phone is also written to
        // the locally stored user.
        click(activity, R.id.user_save_button);
        idleUntil(() -> activity.isFinishing());
        assertEquals("Ann Ray", server.server.user("ann@example.com").get("full_name").getAsString());
        assertEquals("555 0100", User.getCurrentUser().getPhone());
    }

    /** J7: sign-out ends the session on the server and clears session, database, client, cached answers, geofences and tap-to-unlock, then shows Welcome. */
    @Test
    public void signOutClearsEverythingAndShowsWelcome() throws Exception {
        EditAccountActivity activity = open();
        String token = SessionManager.getAccessToken();
        // Fetching the locks once fills the client's cache of answers, so the end of the test can
        // show that sign-out emptied it.
        assertEquals(1, QuavilorApplication.getClient().getLocks().execute().body().size()); // now cached for 5 s
        // Registers a geofence so sign-out has one to remove; the later emptiness check needs
        // every fence gone, not only this one.
        new GeofenceManager(activity).addGeofences(Collections.singletonList(new Geofence.Builder().setRequestId("sense")
                .setCircularRegion(1, 2, 100).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()), false);
        // Runs the main-looper tasks queued by the registration, so the list is filled before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocationServices.GeofencingApi.getGeofences().isEmpty()); // other tests' fences may stand too

        click(activity, R.id.user_sign_out_button);
        // Waits until the server has revoked the old token, which shows it has handled the
        // sign-out request.
        idleUntil(() -> !server.server.isTokenValid(token));
        // The activity must both set result code 3 and be finishing.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // With a default of true, this check fails if the extra is missing, so sign-out must put
        // session_expired as false explicitly.
        assertFalse(welcome.getBooleanExtra("session_expired", true));
        assertFalse(SessionManager.isLoggedIn());
        assertNull(QuavilorApplication.getClient());
        assertNull(User.getCurrentUser());
        assertTrue(Lock.getAllLocks().isEmpty());
        assertTrue(LocationServices.GeofencingApi.getGeofences().isEmpty());
        // Tap-to-unlock is stopped by starting its service with the stop-foreground action, so
        // that intent waits in the application's started-service queue.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(TapToUnlockService.class.getName(), stop.getComponent().getClassName());
        assertEquals(AppConfig.stopForegroundAction, stop.getAction());

        // The next account, without locks, is not shown Ann's cached list.
        server.server.addUser("bob@example.com", "secret2", "Bob Ray");
        // A second user with no locks logs in within the cache's lifetime. An empty list proves
        // the first user's cached answer was cleared and not served to the new account.
        server.login("bob@example.com", "secret2");
        assertTrue(QuavilorApplication.getClient().getLocks().execute().body().isEmpty());
    }
}
