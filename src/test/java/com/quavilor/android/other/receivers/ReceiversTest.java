/*
 * Sends the broadcasts Android delivers and checks how the app's receivers react. Boot registers
 * again the fences saved for the logged-in user and redraws home-screen widgets. A package update
 * clears the session, the fences and an old database file. A push message posts a notification
 * that opens the dashboard. The server rule fills one account with two locks; widgetFor binds a
 * widget id to a lock id through the "QuavilorWidget" preferences, and fenced checks which fences
 * the location services hold.
 */
package com.quavilor.android.other.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.LaunchActivity;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.bluetooth.sense.GeofenceConfig;
import com.quavilor.android.bluetooth.sense.GeofencePrefs;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.widget.QuavilorWidgetProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J45 boot, J46 app update, J47 push message: the broadcasts Android delivers to the app. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Lock ids returned by the server for the two locks, used as fence ids, widget bindings and
     * push targets.
     */
    private String front;
    private String back;

    @Before
    public void setUp() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        front = server.server.addLock("Front", "20000c2ac0ffee000045", "SN45", "floral_shoppe", "ann@example.com");
        back = server.server.addLock("Back", "20000c2ac0ffee000046", "SN46", "floral_shoppe", "ann@example.com");
    }

    private int widgetFor(String lockId) {
        // The widget is created through Robolectric's widget manager, so it has a rendered view
        // the test can read.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(QuavilorWidgetProvider.class, R.layout.widget_layout);
        // The preference key is the widget id as text and the value is the lock id; commit()
        // writes it at once, before any broadcast reads it.
        app.getSharedPreferences("QuavilorWidget", Context.MODE_PRIVATE).edit().putString(String.valueOf(widgetId), lockId).commit();
        return widgetId;
    }

    private String widgetName(int widgetId) {
        // Reads the lock name from the view Robolectric renders for the widget.
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(R.id.widget_lock_name_text_view)).getText().toString();
    }

    /**
     * A fence counts as present when its request id equals the lock id.
     */
    private boolean fenced(String lockId) {
        for (Geofence geofence : LocationServices.GeofencingApi.getGeofences()) {
            if (geofence.getRequestId().equals(lockId)) return true;
        }
        return false;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // The first idle delivers the broadcast to the receivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle(); // the geofencing client connects on the next turn
    }

    /** J45 */
    @Test
    public void bootReAddsArmedGeofencesAndRedrawsWidgets() throws Exception {
        server.login("ann@example.com", "secret1");
        GeofencePrefs prefs = new GeofencePrefs("ann@example.com", app, null);
        // The two configs differ only in their last argument; after boot only the one with 1 is
        // fenced.
        prefs.putGeofence(front, new GeofenceConfig(front, 52.5, 13.4, 250, -1L, 3, 1));
        prefs.putGeofence(back, new GeofenceConfig(back, 52.5, 13.4, 250, -1L, 3, 0));
        int frontWidget = widgetFor(front);
        // A widget bound to an id the server does not know must show the not-found text.
        int goneWidget = widgetFor("deleted-lock");

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(fenced(front));
        assertFalse(fenced(back));
        assertEquals("Front", widgetName(frontWidget));
        assertEquals(app.getString(R.string.widget_lock_not_found), widgetName(goneWidget));
    }

    @Test
    public void bootWithNoUserLoggedInAddsNoGeofenceAndShowsNoLock() throws Exception {
        // Fences are stored for the account, but since nobody is logged in, boot must neither
        // register them nor find the lock for the widget.
        new GeofencePrefs("ann@example.com", app, null).putGeofence(front, new GeofenceConfig(front, 52.5, 13.4, 250, -1L, 3, 1));
        int widget = widgetFor(front);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(fenced(front));
        assertEquals(app.getString(R.string.widget_lock_not_found), widgetName(widget));
    }

    /** J46 */
    @Test
    public void updateClearsTheOldSessionAndOpensTheDatabaseAgain() throws Exception {
        server.login("ann@example.com", "secret1");
        new GeofencePrefs("ann@example.com", app, null).putGeofence(front, new GeofenceConfig(front, 52.5, 13.4, 250, -1L, 3, 1));
        // Booting first registers the fence, which gives the update something to remove.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // createNewFile returning true proves the old file did not exist before the update.
        File legacy = app.getDatabasePath("Quavilor.db");
        legacy.getParentFile().mkdirs();
        assertTrue(legacy.createNewFile());

        // The update must delete that file, log out and drop the fence.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(legacy.exists());
        assertFalse(SessionManager.isLoggedIn());
        assertFalse(fenced(front));
        assertEquals(2, Lock.getAllLocks().size()); // the encrypted database, opened again, answers
    }

    /** J47 */
    @Test
    public void pushMessageNotificationOpensTheLocksActivityPage() throws Exception {
        server.login("ann@example.com", "secret1");
        Bundle data = new Bundle();
        data.putString("title", "Front door");
        // The "custom" JSON carries the message text, the page to open and the lock id; the
        // notification's title comes from "title".
        data.putString("custom", "{\"a\":{\"message\":\"Bob unlocked Front\",\"relevant_page\":\"activities_page\",\"relevant_uuid\":\"" + front + "\"}}");
        broadcast(new Intent("com.onesignal.BackgroundBroadcast.RECEIVE").putExtra("data", data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Front door", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob unlocked Front", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent is opened up to check that tapping the notification starts
        // LaunchActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());

        // Launching with that intent must send the app on to the dashboard with the page as an
        // extra.
        Robolectric.buildActivity(LaunchActivity.class, tap).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("activities_page", next.getStringExtra("parameter_extra_page"));
        // The lock id in relevant_uuid becomes the session's current lock.
        assertEquals(front, SessionManager.getLockUuid());
    }
}
