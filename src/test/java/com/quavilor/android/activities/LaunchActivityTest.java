package com.quavilor.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.welcome.WelcomeActivity;
import com.quavilor.android.other.SessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher routes by session and applies a notification's lock and page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private Intent launch(Intent intent) {
        // setup() runs the lifecycle through to resumed; getNextStartedActivity then returns the
        // intent the activity started.
        Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loggedOutStartOpensWelcome() {
        Intent next = launch(new Intent());
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensDashboardWithTheNotificationsLockAndPage() throws Exception {
        // The rule's public server field seeds the user and locks before logging in.
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        String front = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        String back = server.server.addLock("Back", "20000c2a0002", "SN2", "floral_shoppe", "ann@example.com");
        server.login("ann@example.com", "secret1");
        assertEquals(back, SessionManager.getLockUuid()); // the first by name

        Intent next = launch(new Intent().putExtra("parameter_extra_lock_uuid", front)
                .putExtra("parameter_extra_page", "activities_page"));
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("activities_page", next.getStringExtra("parameter_extra_page"));
        // front differs from the lock chosen at login, so this proves the intent's lock extra was
        // applied rather than the default kept.
        assertEquals(front, SessionManager.getLockUuid());
    }
}
