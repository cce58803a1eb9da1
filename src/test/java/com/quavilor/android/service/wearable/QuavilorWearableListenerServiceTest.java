/*
 * Sends watch messages straight into QuavilorWearableListenerService.onMessageReceived and reads
 * its replies from the message client's sent list. sentBefore is an offset into that list, so
 * sent() shows only what the current step produced. It starts from what was already sent when the
 * service was created and moves on after each reply has been checked. The tests cover three cases:
 * a lock list request and a state change for a paired lock, requests without a user or locks, and
 * a state change whose Bluetooth scan finds no lock.
 */
package com.quavilor.android.service.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavilor.android.Await;
import com.quavilor.android.StandInServerRule;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J42: the watch asks for the lock list and changes a lock's state; the replies go back. */
@RunWith(RobolectricTestRunner.class)
public class QuavilorWearableListenerServiceTest {
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private QuavilorWearableListenerService service;
    private int sentBefore;

    @Before
    public void setUp() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server.server.addUser("ann@example.com", "secret1", "Ann Lee");
        // The created service is kept so messages can be delivered by a direct call instead of
        // through the wearable layer.
        service = Robolectric.buildService(QuavilorWearableListenerService.class).create().get();
        // Anything sent while the service was being created is skipped.
        sentBefore = sent().size();
    }

    private List<MessageEvent> sent() {
        List<MessageEvent> all = Wearable.getMessageClient(app).getSentMessages();
        return all.subList(sentBefore, all.size());
    }

    private void receive(String path, String data) {
        // A null payload stays null; otherwise the string's bytes go in the platform's default
        // charset.
        service.onMessageReceived(new MessageEvent("watch-1", path, data == null ? null : data.getBytes()));
    }

    /**
     * Waits for the first new message, checks that it goes back to the sending node on the state
     * reply path, and parses its body as JSON.
     */
    private JsonObject stateReply() throws Exception {
        Await.until(() -> !sent().isEmpty());
        MessageEvent reply = sent().get(0);
        assertEquals("watch-1", reply.getSourceNodeId());
        assertEquals("/WEARABLE_REPLY_STATE_CHANGE", reply.getPath());
        return new JsonParser().parse(new String(reply.getData())).getAsJsonObject();
    }

    @Test
    public void lockListIsSentBackAndAStateChangeIsCarriedOutAndAnswered() throws Exception {
        String lockId = server.server.addLock("Front", "20000c2ac0ffee000041", "SN41", "floral_shoppe", "ann@example.com");
        // The lock is marked _paired on the server.
        server.server.setLockField(lockId, "_paired", true);
        server.login("ann@example.com", "secret1");

        receive("/WEARABLE_REQUEST_LOCK_LIST", null);
        MessageEvent list = sent().get(0);
        assertEquals("/WEARABLE_REPLY_LOCK_LIST", list.getPath());
        JsonArray locks = new JsonParser().parse(new String(list.getData())).getAsJsonArray();
        assertEquals(1, locks.size());
        assertEquals(lockId, locks.get(0).getAsJsonObject().get("uuid").getAsString());
        assertEquals("Front", locks.get(0).getAsJsonObject().get("name").getAsString());
        // Moving the offset past the list reply makes the state reply the first entry of sent()
        // for stateReply.
        sentBefore++;

        receive("/WEARABLE_STATE_CHANGE", "{\"lockUuid\":\"" + lockId + "\",\"locked\":false}");
        JsonObject reply = stateReply();
        assertEquals(lockId, reply.get("lockUuid").getAsString());
        // After a successful unlock the reply carries responseStatus 1, and the server records the
        // lock as "unlock".
        assertEquals(1, reply.get("responseStatus").getAsInt());
        assertEquals("unlock", server.server.lockState(lockId));
    }

    @Test
    public void withoutAUserOrLocksTheListIsEmptyAndAnUnknownLockGetsNoReply() throws Exception {
        receive("/WEARABLE_REQUEST_LOCK_LIST", null);
        server.login("ann@example.com", "secret1");
        receive("/WEARABLE_REQUEST_LOCK_LIST", null);
        // A request before login and one after login with no locks both get a reply, and each has
        // a null body rather than an empty array.
        assertEquals(2, sent().size());
        assertNull(sent().get(0).getData());
        assertNull(sent().get(1).getData());

        receive("/WEARABLE_STATE_CHANGE", "{\"lockUuid\":\"no-such-lock\",\"locked\":true}");
        // The unknown lock changes nothing: the count stays at the two list replies.
        assertEquals(2, sent().size());
    }

    @Test
    public void bluetoothScanThatFindsNoLockAnswersTimedOut() throws Exception {
        String lockId = server.server.addLock("Back", "20000c2ac0ffee000042", "SN42", "floral_shoppe", "ann@example.com");
        server.login("ann@example.com", "secret1");

        receive("/WEARABLE_STATE_CHANGE", "{\"lockUuid\":\"" + lockId + "\",\"locked\":false}");
        // No simulated lock advertises, so the scan can only run out; the 16 s of looper time lets
        // it end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        JsonObject reply = stateReply();
        // The timed-out answer carries responseStatus 2, and it is the only message sent.
        assertEquals(2, reply.get("responseStatus").getAsInt());
        assertEquals(1, sent().size());
    }
}
