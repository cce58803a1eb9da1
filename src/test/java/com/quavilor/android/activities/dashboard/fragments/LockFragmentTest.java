/*
 * Runs the dashboard's lock page under Robolectric against the server held by the rule, and checks
 * that lock and unlock commands reach the lock over a simulated Bluetooth lock, through a bridge,
 * as requests the server pushes, or not at all for a sleeping lock or a bad key. setUp empties
 * LockFragment's static queue of sleeping commands and seeds an owner and a lock. Each test then
 * sets up its route, bluetoothLock or bridge, before open(), which logs in, builds the dashboard
 * and waits for the server's first answers. After every wait on background work, await and click
 * drain the main looper, so the UI callbacks that work posted have run before anything is
 * asserted.
 */
package com.quavilor.android.activities.dashboard.fragments;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.quavilor.android.Await;
import com.quavilor.android.retrofit.QuavilorApi;
import com.quavilor.android.retrofit.QuavilorClient;
import java.util.HashMap;
import java.util.Map;
import com.quavilor.android.model.QuavilorEncryptedDatabase;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.DatabaseSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.StandInServerRule;
import com.quavilor.android.activities.dashboard.DashboardActivity;
import com.quavilor.android.activities.dashboard.DashboardActivityTest;
import com.quavilor.android.sim.SimulatedLock;

import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J11 and J12: lock and unlock from the dashboard's lock page, over Bluetooth and through the server. */
@RunWith(RobolectricTestRunner.class)
public class LockFragmentTest {
    /**
     * Owns the server the app talks to and the login helper; every fact the tests seed or check
     * goes through its server field.
     */
    @Rule
    public final StandInServerRule rule = new StandInServerRule();

    /**
     * Id the server returned for the lock seeded in setUp; it is used in request paths and in
     * every state query.
     */
    private String lockId;
    /**
     * Set only by open() or bobsKey, so view() and click() work only after one of them.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        // sleepingCommands is static, so a command queued by an earlier test in the same JVM would
        // otherwise still be waiting in this one.
        LockFragment.sleepingCommands.clear();
        rule.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // Registered under the same email as the user above, so that user is the owner;
        // bluetoothLock later reads the first key the server holds for this lock.
        lockId = rule.server.addLock("Front", "20000c2ac0ffee000001", "SN1", "floral_shoppe", "ann@example.com");
    }

    /**
     * Await.until polls the condition while background work goes on, then idle() runs whatever
     * that work posted to the main looper, such as button redraws, before the caller asserts.
     */
    private void await(Check check) throws Exception {
        Await.until(check::holds);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like a Supplier of booleans but allowed to throw, so conditions can call server queries and
     * Retrofit calls that throw checked exceptions.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Logs in, builds the dashboard through its full start-up, then waits until the server has
     * logged the page's fetch of this lock.
     */
    private void open() throws Exception {
        rule.login("ann@example.com", "secret1");
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Matches on the string form of the whole request log, so any logged request whose text
        // holds this path counts, query strings included.
        await(() -> rule.server.requests().toString().contains("GET /api/locks/" + lockId));
        // The page has taken the server's first answers: a late one redraws the buttons.
        await(() -> !StandInServerRule.callsInFlight());
    }

    private View view(int id) {
        return dashboard.findViewById(id);
    }

    /**
     * Only main-looper work posted by the click has run on return; server round trips still need
     * await.
     */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds a bridge and pairs it with the lock; with it and no Bluetooth lock, the tests expect
     * commands to go through the server.
     */
    private void bridge() {
        String bridge = rule.server.addBridge("BR1", "b1", "AA:BB");
        rule.server.pairBridge(bridge, lockId, true);
    }

    /**
     * Declares BLE support and turns the shadow adapter on before the simulated lock starts
     * advertising, so a dashboard built afterwards can find it; tests call this before open().
     */
    private SimulatedLock bluetoothLock() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The simulated lock is given the access key the server issued for this lock, the same one
        // the app gets from the server.
        String accessKey = rule.server.keys(lockId).get(0).get("access_key").getAsString();
        SimulatedLock simulated = new SimulatedLock("C0:FF:EE:00:00:01", "c0ffee000001", accessKey, true);
        simulated.advertise();
        return simulated;
    }

    /** J11: the phone finds the lock, authenticates, unlocks and locks it and tells the server. */
    @Test
    public void unlocksAndLocksOverBluetooth() throws Exception {
        SimulatedLock simulated = bluetoothLock();
        open();
        // Moves the main looper's clock on two seconds, so tasks the page posted with a delay
        // during start-up run before the button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        click(R.id.dashboard_lock_two_button_unlock);
        // The server records the new state only after the phone reports it, so this wait also
        // covers the Bluetooth command to the simulated lock.
        await(() -> "unlock".equals(rule.server.lockState(lockId)));
        assertFalse(simulated.isLocked());
        // The activated button marks the state the page shows as current.
        assertTrue(view(R.id.dashboard_lock_two_button_unlock).isActivated());
        click(R.id.dashboard_lock_two_button_lock);
        await(() -> "lock".equals(rule.server.lockState(lockId)));
        assertTrue(simulated.isLocked());
        assertTrue(view(R.id.dashboard_lock_two_button_lock).isActivated());
    }

    /**
     * J16 and J12: a command sent from elsewhere to a lock without a bridge reaches this phone as a
     * pushed phone request; the phone carries it over Bluetooth and the server completes it.
     */
    @Test
    public void pushedPhoneRequestIsCarriedOverBluetooth() throws Exception {
        SimulatedLock simulated = bluetoothLock();
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits until the server has been told the phone holds a link to the lock; only then is
        // the command sent, so the server can hand it to this phone.
        await(() -> "true".equals(rule.server.lock(lockId).get("phone_connected").getAsString()));

        // Sent straight through the app's client, as another device would send it, not through the
        // page's buttons.
        QuavilorApplication.getClient().updateLock(lockId, "unlock").execute();
        await(() -> "unlock".equals(rule.server.lockState(lockId)));
        assertFalse(simulated.isLocked());
        // The first phone request the server made for the lock is complete, and pending_activity
        // has been set back to JSON null.
        assertTrue(rule.server.isRequestCompleted(rule.server.phoneRequestIds(lockId).get(0)));
        assertTrue(rule.server.lock(lockId).get("pending_activity").isJsonNull());
    }

    /** J17: a pushed pipe request is relayed to the lock and the lock's answer back to the server. */
    @Test
    public void pipeRequestIsRelayedToTheLockAndBack() throws Exception {
        bluetoothLock();
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits until the app has subscribed to the lock's requests, so the request added next is
        // pushed to it.
        await(() -> rule.server.subscribers(lockId) > 0);
        String request = rule.server.addPendingRequest(lockId, "a1b2", "00112233445566778899aabbccddeeff", 1);
        await(() -> rule.server.isRequestCompleted(request));
        // The server recorded exactly one pipe response, and it equals the payload that was sent.
        assertEquals("[00112233445566778899aabbccddeeff]", rule.server.pipeResponses(lockId).toString());
        assertTrue(rule.server.writeNonce(lockId).matches("[0-9a-f]{4}"));

        // A second request pushed while the fetch after the relay is still fresh in the 5 s cache
        String answer = "POST /api/locks/" + lockId + "/requests?payload=", queue = "GET /api/locks/" + lockId + "/requests?";
        // The second indexOf starts at the position of the logged answer, so the wait ends on a
        // queue fetch logged after the relay's answer.
        await(() -> rule.server.requests().toString().indexOf(queue, rule.server.requests().toString().indexOf(answer)) > 0);
        Thread.sleep(500); // its answer reaches the app
        shadowOf(Looper.getMainLooper()).idle();
        // This second request has to be delivered even though the last fetch's answer is still
        // cached.
        String second = rule.server.addPendingRequest(lockId, "c3d4", "ffeeddccbbaa99887766554433221100", 1);
        await(() -> rule.server.isRequestCompleted(second));
        assertTrue(rule.server.isRequestCompleted(second));
    }

    /** J12: through the bridge the server takes the new state and the page confirms it. */
    @Test
    public void unlocksThroughTheServer() throws Exception {
        // Bridge only and no Bluetooth lock, so the command can go only through the server.
        bridge();
        open();
        click(R.id.dashboard_lock_two_button_unlock);
        await(() -> "unlock".equals(rule.server.lockState(lockId)));
        Thread.sleep(5100); // the app keeps GET answers 5 s of real time: the check must see the new state
        // The looper's clock runs apart from the real time slept above; advancing it lets the
        // page's delayed re-check of the state run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> view(R.id.dashboard_lock_two_button_unlock).isActivated());
        assertTrue(view(R.id.dashboard_lock_two_button_unlock).isActivated());
    }

    /**
     * J10 and J12: picked in the drawer after a Bluetooth lock, a bridge lock unlocks through the
     * server; the closed link to the first lock doesn't pass for a link to the second.
     */
    @Test
    public void switchingFromABluetoothLockUnlocksTheOtherThroughTheServer() throws Exception {
        SimulatedLock simulated = bluetoothLock();
        // A second lock with a bridge, for the same owner, so it appears as the drawer's second
        // entry.
        String gate = rule.server.addLock("Studio Gate", "20000c2ac0ffee000002", "SN2", "floral_shoppe", "ann@example.com");
        rule.server.pairBridge(rule.server.addBridge("BR1", "b1", "AA:BB"), gate, true);
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> "true".equals(rule.server.lock(lockId).get("phone_connected").getAsString()));

        // Picks the drawer entry at position 1, the second lock, through the dashboard test's tap
        // helper.
        DashboardActivityTest.tap(dashboard.findViewById(R.id.menu_recycler_view), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits until the page has fetched the second lock and no call is still running, so a late
        // answer for the first lock can't redraw the buttons.
        await(() -> rule.server.requests().toString().contains("GET /api/locks/" + gate) && !StandInServerRule.callsInFlight());
        click(R.id.dashboard_lock_two_button_unlock);
        await(() -> "unlock".equals(rule.server.lockState(gate)));
        assertEquals("unlock", rule.server.lockState(gate));
        // The server doesn't see a phone link for the gate, so the open link to the first lock was
        // not taken for it.
        assertEquals("false", rule.server.lock(gate).get("phone_connected").getAsString());
        // The first lock never left the locked state, so no command went over Bluetooth.
        assertTrue(simulated.isLocked());
    }

    /** J12: a sleeping lock's command waits behind the sleeping screen, whose cancel drops it. */
    @Test
    public void sleepingLocksQueuedCommandIsCancelled() throws Exception {
        bridge();
        // A wake time three minutes (180,000 ms) ahead marks the lock as sleeping when the page
        // loads.
        rule.server.setLockField(lockId, "next_wake", new Date(System.currentTimeMillis() + 180000));
        open();
        click(R.id.dashboard_lock_two_button_unlock);
        // Instead of changing the state, the command waits behind the sleeping screen while the
        // server holds it as a pending_activity object.
        await(() -> view(R.id.sleeping_screen).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view(R.id.sleeping_screen).getVisibility());
        assertTrue(rule.server.lock(lockId).get("pending_activity").isJsonObject());

        click(R.id.cancel_button);
        await(() -> view(R.id.sleeping_screen).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, view(R.id.sleeping_screen).getVisibility());
        assertTrue(rule.server.lock(lockId).get("pending_activity").isJsonNull());
        // Cancelling dropped the command, so the state is still the lock's starting state.
        assertEquals("lock", rule.server.lockState(lockId));
    }

    /** Sets a date on Bob's key as the owner would, then Bob logs in on his phone. */
    private void bobsKey(String date, long at) throws Exception {
        rule.server.addUser("bob@example.com", "secret2", "Bob");
        String key = rule.server.addKey(lockId, "bob@example.com", "guest");
        rule.login("ann@example.com", "secret1");
        Map<String, Object> change = new HashMap<>();
        // The server takes the date in seconds; integer division drops the milliseconds.
        change.put(date, at / 1000);
        // The service is authenticated as the owner, who logged in just above, because changing a
        // key's dates is done as the owner.
        QuavilorApi.createServiceAuthenticated(QuavilorClient.class).updateKey(lockId, key, change).execute();
        QuavilorEncryptedDatabase.clear(); // Bob's own phone holds no copy of Ann's lock
        rule.login("bob@example.com", "secret2");
        // His phone stored the lock on an earlier visit: the page reads his key from the database,
        // which the dashboard's own refresh fills only after it has selected the lock.
        DatabaseSync.syncLocks(QuavilorApplication.getClient().getLocks().execute().body());
        // Both the lock and this user's key must be stored before the dashboard is built, or the
        // page has no key to read.
        await(() -> Lock.findById(lockId) != null && Lock.findById(lockId).getKeyForUser(SessionManager.getUserUuid()) != null);
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Both callers expect the invalid-key view, so the helper returns only once it shows.
        await(() -> view(R.id.invalid_layout).getVisibility() == View.VISIBLE);
    }

    /** A key not valid yet: the page says when it starts and the other pages stay shut. */
    @Test
    public void keyNotValidYetShutsThePages() throws Exception {
        // The start date is one day (86,400,000 ms) ahead, so the key is not valid yet.
        bobsKey("start_date", System.currentTimeMillis() + 86400000L);
        assertEquals(View.VISIBLE, view(R.id.invalid_layout).getVisibility());
        assertTrue(((TextView) view(R.id.invalid_text_view)).getText().toString().contains("starts"));
        // The tab strip is the tab layout's first child, and its child at index 3 is the fourth
        // tab.
        View settingsTab = ((ViewGroup) ((ViewGroup) view(R.id.tab_layout)).getChildAt(0)).getChildAt(3);
        // A real down and up pair of touch events, 10 ms apart, is dispatched, since a tap on the
        // tab needs both.
        long t = SystemClock.uptimeMillis();
        settingsTab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settingsTab.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The pager stayed on its first page, so the other tab could not be opened.
        assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());
    }

    /** An expired key: the server refuses the command and the page shows the error. */
    @Test
    public void expiredKeysCommandFails() throws Exception {
        bridge();
        // The expiration date is one minute (60,000 ms) in the past.
        bobsKey("expiration_date", System.currentTimeMillis() - 60000);
        assertTrue(((TextView) view(R.id.invalid_text_view)).getText().toString().contains("expired"));
        click(R.id.dashboard_lock_two_button_unlock);
        // The dialog appears only once the server's refusal has come back, so the test waits for
        // it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("lock", rule.server.lockState(lockId));
        // Once the refusal is handled the button is enabled again, but it is not activated,
        // because the state never changed.
        await(() -> view(R.id.dashboard_lock_two_button_unlock).isEnabled());
        assertFalse(view(R.id.dashboard_lock_two_button_unlock).isActivated());
    }

    /** Without Bluetooth or a bridge the command can't go anywhere: an error, the buttons back. */
    @Test
    public void noConnectionShowsTheConnectionError() throws Exception {
        // Neither bluetoothLock nor bridge was called, so the command has no route.
        open();
        click(R.id.dashboard_lock_two_button_unlock);
        // Asserted without waiting, so the error dialog comes up on the main thread during the
        // click itself.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(view(R.id.dashboard_lock_two_button_unlock).isEnabled());
        // No PUT of a new state was ever sent to the server.
        assertFalse(rule.server.requests().toString().contains("PUT /api/locks/" + lockId + "?state"));
    }
}
