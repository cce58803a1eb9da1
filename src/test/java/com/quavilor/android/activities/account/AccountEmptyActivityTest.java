/*
 * Drives the no-locks account screen under Robolectric against the server held by the rule. It
 * checks where the set-up and support buttons lead, how a refresh reacts once the server lists a
 * lock, and how a rejected token is handled. Each test logs in through open(), then clicks with
 * Screens.click and waits with Screens.idleUntil. The server's answers reach the main looper only
 * after network threads return, so nothing is asserted until the screen has finished.
 */
package com.quavilor.android.activities.account;

import static com.quavilor.android.activities.account.Screens.click;
import static com.quavilor.android.activities.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.setup.SetupDetectActivity;
import com.quavilor.android.activities.support.SupportActivity;
import com.quavilor.android.activities.welcome.WelcomeActivity;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountEmptyActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Registers a user and logs in through the rule before building the activity, so the screen
     * starts with a logged-in session. setup() runs the activity through create, start and resume.
     */
    private AccountEmptyActivity open() throws Exception {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.login("ann@example.com", "secret1");
        return Robolectric.buildActivity(AccountEmptyActivity.class).setup().get();
    }

    /** J8: set up and support open their screens; once the server lists a lock, refresh (or setup coming back) opens the Dashboard. */
    @Test
    public void refreshSetUpAndSupport() throws Exception {
        final AccountEmptyActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.set_up_quavilor_button);
        // getNextStartedActivityForResult takes the queued intent off the shadow's list, so the
        // later checks on this shadow see only intents started after this point.
        assertEquals(SetupDetectActivity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(activity, R.id.support_button);
        assertEquals(SupportActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The lock is added only after the first two clicks, so the screen starts with no lock and
        // the refresh is what finds one.
        server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        click(activity, R.id.refresh_button);
        // The refresh answer arrives off the main thread, so the test polls until the activity
        // finishes before reading the intent it started.
        idleUntil(() -> activity.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        idleUntil(() -> Lock.getAllLocks().size() == 1); // stored off the main thread

        // J33: when setup comes back, the screen refreshes as the button does.
        final AccountEmptyActivity again = Robolectric.buildActivity(AccountEmptyActivity.class).setup().get();
        // This second instance shares the logged-in session, and the lock already exists on the
        // server, so any refresh it runs leads to the Dashboard.
        click(again, R.id.set_up_quavilor_button);
        // Feeds RESULT_OK back as the setup screen's answer, built from the request's own intent,
        // which is how Robolectric matches the result to the request the activity made.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idleUntil(() -> again.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** An expired session (the server answers 401) logs out and sends the user to Welcome. */
    @Test
    public void expiredSessionSendsToWelcome() throws Exception {
        final AccountEmptyActivity activity = open();
        // Replaces the stored token with one the server does not know while keeping the user id,
        // then drops the cached client so a fresh one is built from the changed session and its
        // refresh is refused.
        SessionManager.saveCredentialsKeepLock("expired", SessionManager.getUserUuid());
        QuavilorApplication.clearClient();
        click(activity, R.id.refresh_button);
        idleUntil(() -> activity.isFinishing());
        // The Welcome intent is read from the application's shadow rather than the activity's,
        // because that is where it is queued.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("session_expired", false)); // Welcome says so (J2)
        assertFalse(SessionManager.isLoggedIn());
    }
}
