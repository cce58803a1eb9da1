/*
 * Places a QuavilorWidgetProvider widget in the shadow AppWidgetManager and configures it for a
 * lock through QuavilorWidgetConfigureActivity. It then double-taps the widget's unlock button and
 * checks the result on the test server or on a SimulatedLock. The widget's views are read fresh
 * from the manager on every check, because each update may replace them. Waits use Await, because
 * the unlock work runs off the test thread.
 */
package com.quavilor.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quavilor.android.Await;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.sim.SimulatedLock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J41: the home-screen widget configured for a lock, drawn, and double-tapped. */
@RunWith(RobolectricTestRunner.class)
public class QuavilorWidgetTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private int widgetId;

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // createWidget places the widget and hands back the id that configure() passes to the
        // configure activity.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(QuavilorWidgetProvider.class, R.layout.widget_layout);
    }

    /**
     * Opens the configure screen for this widget as a launcher would, then idles so the work it
     * posted has finished before the test reads it.
     */
    private Activity configure() {
        Activity activity = Robolectric.buildActivity(QuavilorWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View widget(int id) {
        // getViewFor gives the widget's current view, so a later update is seen on the next call.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(id);
    }

    /** Two taps on the widget's button within the click window, as the launcher sends them. */
    private void doubleTap(int button) throws InterruptedException {
        widget(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(150); // the first tap arms its flag on a thread of its own
        widget(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Waits on the condition with Await.until.
        Await.until(Duration.ofMillis(200), done);
    }

    @Test
    public void configuredWidgetShowsTheLockAndADoubleTapUnlocksThroughTheServer() throws Exception {
        final String lockId = server.server.addLock("Front", "20000c2ac0ffee000041", "SN41", "floral_shoppe", "ann@example.com");
        server.server.setLockField(lockId, "_paired", true);
        server.login("ann@example.com", "secret1");
        // Placing the widget sent the system's APPWIDGET_UPDATE; it has no lock yet
        assertEquals(app.getString(R.string.widget_lock_not_found), ((TextView) widget(R.id.widget_lock_name_text_view)).getText().toString());

        Activity activity = configure();
        activity.findViewById(R.id.confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must carry this widget's id under EXTRA_APPWIDGET_ID, with RESULT_OK,
        // for the host to keep the widget.
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals("Front", ((TextView) widget(R.id.widget_lock_name_text_view)).getText().toString());

        // The host redraws the whole widget from each full update, as a launcher does
        shadowOf(AppWidgetManager.getInstance(app)).setAlwaysRecreateViewsDuringUpdate(true);
        // Clearing the tracker's hits means the wait below sees only hits from this double tap.
        QuavilorApplication.getTracker().getSentHits().clear();
        doubleTap(R.id.widget_unlock_button);
        // The lock is paired on the server, so the unlock is expected to arrive there.
        idleUntil(() -> "unlock".equals(server.server.lockState(lockId)));
        assertEquals("unlock", server.server.lockState(lockId));
        // The progress, the answer and the blink that follows keep the lock's name on the widget
        idleUntil(() -> !QuavilorApplication.getTracker().getSentHits().isEmpty());
        // The extra second of looper time lets the blink after the answer run before the name is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Front", ((TextView) widget(R.id.widget_lock_name_text_view)).getText().toString());
    }

    @Test
    public void lockTheServerCannotReachIsUnlockedOverBluetooth() throws Exception {
        // This lock is not marked _paired; the simulated lock advertises with the server's access
        // key, so the unlock has to reach it over Bluetooth.
        String lockId = server.server.addLock("Back", "20000c2ac0ffee000042", "SN42", "floral_shoppe", "ann@example.com");
        SimulatedLock simulated = new SimulatedLock("C0:FF:EE:00:00:42", "c0ffee000042",
                server.server.keys(lockId).get(0).get("access_key").getAsString(), true);
        simulated.advertise();
        server.login("ann@example.com", "secret1");
        configure().findViewById(R.id.confirm_button).performClick();

        doubleTap(R.id.widget_unlock_button);
        idleUntil(() -> !simulated.isLocked());
        assertFalse(simulated.isLocked());
    }

    @Test
    public void withoutAUserOrLocksNoWidgetIsAdded() throws Exception {
        Activity activity = configure();
        // With no one logged in, configuring shows this message and cancels, so no widget is
        // added.
        assertEquals("You must be logged in the Quavilor in order to add widgets.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        server.login("ann@example.com", "secret1");
        activity = configure();
        // Once logged in but owning no lock, the second message is shown and the result is still
        // RESULT_CANCELED.
        assertEquals("You must have at least one Quavilor in your account",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
