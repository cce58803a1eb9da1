/*
 * Checks BridgeActivity's diagnostics and controls for a lock paired with a bridge: signal
 * readings from stored data and from polling, bridge restart, unpairing, and how polling reacts to
 * pause, resume and a failed fetch. The first poll runs 2.5 s after the screen starts, so tests
 * advance the main looper by that much before waiting on the readings. Seeding adds an owner and a
 * guest so the last test can show the server refusing an unpair from the guest. The server's lock
 * record tells whether the pairing still holds.
 */
package com.quavilor.android.activities.settings;

import static com.quavilor.android.activities.settings.QuavilorInfoActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quavilor.android.Await;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.AppConfig;
import com.quavilor.android.other.helpers.DatabaseSync;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J26: bridge diagnostics: signal shown, bridge restarted, lock unpaired. */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private String lockId;
    private String bridgeId;

    @Before
    public void seed() {
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        server.server.addUser("bob@example.com", "secret2", "Bob Ray");
        lockId = server.server.addLock("Front", "20000c2a0001", "SN1", "floral_shoppe", "ann@example.com");
        server.server.addKey(lockId, "bob@example.com", "guest");
        bridgeId = server.server.addBridge("BR1", "30000c2a0001", "AA:BB:CC:DD:EE:01");
        // Pairs the seeded bridge with the lock so the screen has a bridge to show and unpair.
        server.server.pairBridge(bridgeId, lockId, true);
    }

    /** Opened as SettingsFragment opens it; the bridge shows from the first poll, 2.5 s on. */
    private BridgeActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class)
                .putExtra("parameter_lock_id", lockId);
        final BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        idleUntil(() -> wifi(activity).contains("Good"));
        return activity;
    }

    private static String wifi(BridgeActivity activity) {
        return ((TextView) activity.findViewById(R.id.bridge_wifi_signal_strength_text_view)).getText().toString();
    }

    /**
     * True while the server's lock record marks it connected; unpairing sets it false.
     */
    private boolean paired() {
        return server.server.lock(lockId).get("connected").getAsBoolean();
    }

    @Test
    public void showsSignalRestartsAndUnpairs() throws Exception {
        server.login("ann@example.com", "secret1");
        // The lock list stored as the dashboard stores it: the page shows its bridge before any poll.
        DatabaseSync.syncLocks(QuavilorApplication.getClient().getLocks().execute().body());
        idleUntil(() -> Lock.getLock(lockId).getLastBridge() != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("parameter_lock_id", lockId);
        // Paused right after setup so no poll runs; the Bluetooth reading can only come from the
        // stored lock.
        BridgeActivity stored = Robolectric.buildActivity(BridgeActivity.class, intent).setup().pause().get();
        assertEquals("Bluetooth signal: Good (-60 dBm)", ((TextView) stored.findViewById(R.id.bridge_bluetooth_signal_strength_text_view)).getText().toString());

        final BridgeActivity activity = open();
        assertEquals("Wi-Fi signal: Good (-55 dBm)", wifi(activity));
        assertTrue(((TextView) activity.findViewById(R.id.bridge_network_text_view)).getText().toString().contains("standin-wifi"));

        activity.findViewById(R.id.restart_bridge_button).performClick();
        idleUntil(() -> server.server.bridgeRestarts(bridgeId) == 1);
        assertEquals(1, server.server.bridgeRestarts(bridgeId));
        // Drains the restart's result so no UI work from it is left pending when the unpair
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.un_pair_bridge_button).performClick();
        idleUntil(() -> activity.isFinishing());
        assertTrue(activity.isFinishing());
        assertFalse(paired());
    }

    /** A fetch still in flight when the screen pauses schedules no poll; resuming polls again. */
    @Test
    public void pollingStopsOnPauseAndStartsOnResume() throws Exception {
        server.login("ann@example.com", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("parameter_lock_id", lockId);
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class, intent).setup();
        // Runs the first poll so a fetch is started before the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        controller.pause();
        // Waits until the lock fetch has reached the server and no call is still in flight, so a
        // late reply that would have rescheduled a poll has already been handled.
        idleUntil(() -> server.server.requests().contains("GET /api/locks/" + lockId) && !StandInServerRule.callsInFlight());
        shadowOf(Looper.getMainLooper()).idle();
        // A zero next-task time means nothing is left scheduled on the main looper, so the paused
        // screen will not poll again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        idleUntil(() -> wifi(controller.get()).contains("Good"));
        assertEquals("Wi-Fi signal: Good (-55 dBm)", wifi(controller.get()));
    }

    /** A fetch that fails (the server out of reach) is followed by the next poll. */
    @Test
    public void pollingGoesOnAfterAFailedFetch() throws Exception {
        server.login("ann@example.com", "secret1");
        String serverUrl = AppConfig.apiBaseUrl;
        // Binding to port 0 picks a free loopback port, and closing it leaves an address that
        // refuses connections, so the first fetch fails.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        AppConfig.apiBaseUrl = "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort() + "/api/";
        // The client is cleared after each URL change so the next call builds one with the new
        // base URL.
        QuavilorApplication.clearClient();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("parameter_lock_id", lockId);
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        AppConfig.apiBaseUrl = serverUrl;
        QuavilorApplication.clearClient();
        // Once the real URL is back, the next scheduled poll must succeed within the 500 ms bound.
        Await.until(Duration.ofMillis(500), () -> wifi(activity).contains("Good"));
        assertEquals("Wi-Fi signal: Good (-55 dBm)", wifi(activity));
    }

    @Test
    public void anUnpairTheServerRefusesIsReported() throws Exception {
        // Logged in as the guest, so the server refuses the unpair; the screen then shows the
        // failure toast, stays open and leaves the pairing in place.
        server.login("bob@example.com", "secret2");
        final BridgeActivity activity = open();
        activity.findViewById(R.id.un_pair_bridge_button).performClick();
        final String failed = activity.getString(R.string.bridge_un_pair_failed);
        idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(paired());
    }
}
