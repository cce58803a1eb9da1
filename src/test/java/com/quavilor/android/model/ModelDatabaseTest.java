/*
 * Saves the Lock, Key, User and Activity models, then reads them back after restart(). restart()
 * reopens the database under a new context, so reads come from storage rather than objects held in
 * memory. The session's user "u1" and current lock "L1", set in setUp, decide what
 * getSelectedLock, currentUserIsOwner and getCurrentUser return. DatabaseSync must delete the
 * locks and keys a server list no longer names, and must move or clear the session's current lock
 * to match.
 */
package com.quavilor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.quavilor.android.Await;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.model.types.ActivityKind;
import com.quavilor.android.model.types.KeyRole;
import com.quavilor.android.model.types.LockButtonType;
import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.SessionManager;
import com.quavilor.android.other.helpers.DatabaseSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** J48: models saved, read back by a new process, queried, and synced with the server's lists. */
@RunWith(RobolectricTestRunner.class)
public class ModelDatabaseTest {

    /**
     * The ids used in the tests, user "u1" and lock "L1", are chosen to match these credentials.
     */
    @Before
    public void setUp() {
        // The application has opened the session store and the database.
        SessionManager.saveCredentials("token", "u1", "L1");
    }

    @Test
    public void lockWithKeysAndUsersIsSavedAndReadBack() {
        // "u1", the session user, owns the lock through K1, and "u2" holds the guest key K2.
        Lock lock = lock("L1", "Front door", key("K1", KeyRole.OWNER, user("u1", "Ann")), key("K2", KeyRole.GUEST, user("u2", "Bob")));
        // An exact millisecond value lets the date read back be compared with equals.
        lock.getKeys().get(1).expirationDate = new Date(1900000000000L);
        // Only the lock is saved here, yet both keys must come back, so saving a lock stores its
        // keys too.
        lock.save();

        restart();
        // getSelectedLock finds "L1" because that is the session's lock id.
        Lock read = Lock.getSelectedLock();
        assertEquals("Front door", read.getName());
        assertEquals(LockState.LOCK, read.getState());
        assertEquals(LockModel.FLORAL_SHOPPE, read.getModel());
        assertEquals(LockHandedness.UNLOCKED, read.getHandedness());
        assertEquals(LockButtonType.UNLOCK, read.getButtonType());
        assertEquals(2, read.getKeys().size());
        // This is true because "u1", the session user, holds K1 with the OWNER role.
        assertTrue(read.currentUserIsOwner());
        Key guestKey = read.getKeyForUser("u2");
        assertEquals(KeyRole.GUEST, guestKey.getRole());
        assertEquals("Bob", guestKey.getUser().getFirstName());
        assertEquals(new Date(1900000000000L), guestKey.getExpirationDate());
        assertEquals("L1", Key.findById("K2").getLock().getId());
        // The current user is "u1", who has a key only to this one lock.
        assertEquals(1, User.getCurrentUser().getLocks().size());
    }

    @Test
    public void syncRemovesLocksAndKeysTheServerNoLongerLists() throws Exception {
        // "L1" has keys K1 and K2, and "L2" has K3; the current lock is then moved to "L2", which
        // the server list below leaves out.
        lock("L1", "Front door", key("K1", KeyRole.OWNER, user("u1", "Ann")), key("K2", KeyRole.GUEST, user("u2", "Bob"))).save();
        lock("L2", "Back door", key("K3", KeyRole.OWNER, user("u1", "Ann"))).save();
        SessionManager.setLockUuid("L2");
        restart();

        // The server list keeps only "L1" with K1, so "L2", K2 and K3 must all be deleted.
        final List<Lock> fromServer = Arrays.asList(lock("L1", "Front door", key("K1", KeyRole.OWNER, user("u1", "Ann"))));
        // Off the main thread the sync runs inline, so joining the thread waits for it.
        Thread sync = new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseSync.syncLocks(fromServer);
            }
        });
        sync.start();
        sync.join();

        restart();
        assertEquals(1, Lock.getAllLocks().size());
        assertEquals(1, Lock.findById("L1").getKeys().size());
        assertNull(Key.findById("K2"));
        assertEquals("L1", SessionManager.getLockUuid());

        // No list at all leaves no lock and no current lock
        DatabaseSync.syncLocks(null);
        // Called on the test thread, the sync does not run inline, so the test polls until the
        // current lock is cleared.
        Await.until(() -> SessionManager.getLockUuid() == null);
        assertEquals(0, Lock.getAllLocks().size());
        assertNull(SessionManager.getLockUuid());
    }

    @Test
    public void savingALockDeletesTheKeysItNoLongerHas() throws Exception {
        lock("L1", "Front door", key("K1", KeyRole.OWNER, user("u1", "Ann")), key("K2", KeyRole.GUEST, user("u2", "Bob"))).save();
        restart();

        // The call returns before the save is done, so the test polls until K2 is gone.
        DatabaseSync.saveLockAsync(lock("L1", "Front door", key("K1", KeyRole.OWNER, user("u1", "Ann"))));
        Await.until(() -> Key.findById("K2") == null);

        restart();
        assertNull(Key.findById("K2"));
        assertEquals(1, Lock.findById("L1").getKeys().size());
    }

    @Test
    public void recentActivityHasTheActivitiesOwnIdsAndActors() {
        User ann = user("u1", "Ann");
        User bob = user("u2", "Bob");
        Lock lock = lock("L1", "Front door", key("K1", KeyRole.OWNER, ann), key("K2", KeyRole.GUEST, bob));
        lock.save();
        lock("L2", "Back door", key("K3", KeyRole.OWNER, ann)).save();
        // Ann changes Bob's key, then Bob unlocks; the activity elsewhere is not this lock's.
        activity("A1", ActivityKind.KEY_UPDATED_ROLE, ann, lock.getKeys().get(1), 1000L).save();
        // Times 1000, 2000 and 3000 ms put A1, A2 and A3 in that order. A3 hangs off K3, a key to
        // "L2".
        activity("A2", ActivityKind.LOCK_UPDATED_UNLOCKED, bob, lock.getKeys().get(1), 2000L).save();
        activity("A3", ActivityKind.LOCK_UPDATED_LOCKED, ann, Key.findById("K3"), 3000L).save();

        restart();
        // Only activities on this lock's keys count, so A3 is left out and two remain.
        List<Activity> recent = Lock.findById("L1").getRecentActivity();
        assertEquals(2, recent.size());
        // Newest comes first: A2 at 2000 ms is ahead of A1 at 1000 ms.
        assertEquals("A2", recent.get(0).getId());
        assertEquals("u2", recent.get(0).getUser().getId());
        assertEquals("A1", recent.get(1).getId());
        assertEquals("u1", recent.get(1).getUser().getId());
        assertEquals("K2", recent.get(1).getKey().getId());
        // The last activity is the newest one, A2.
        assertEquals("A2", Lock.findById("L1").getLastActivity().getId());
    }

    /** A new process: the same files under a new application, with nothing cached. */
    private static void restart() {
        // Returning the wrapper itself means the database setup gets a context other than the
        // application object it had before, while file paths still resolve through the same
        // application.
        DBFlowHelper.initDBFlow(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
    }

    /**
     * Users are made activated, which ModelRulesTest relies on to get the plain status of a key.
     */
    static User user(String id, String firstName) {
        User user = new User();
        user.id = id;
        user.firstName = firstName;
        user.activated = true;
        return user;
    }

    static Key key(String id, KeyRole role, User user) {
        Key key = new Key();
        key.id = id;
        key.role = role;
        key.user = user;
        // Valid and visible keys are the default, so other tests only switch off the flag they are
        // testing.
        key.valid = true;
        key.visible = true;
        return key;
    }

    /** A lock as the server sends it; its key holders are saved first, as the app saves them. */
    private static Lock lock(String id, String name, Key... keys) {
        Lock lock = new Lock();
        lock.id = id;
        lock.name = name;
        lock.state = LockState.LOCK;
        lock.model = LockModel.FLORAL_SHOPPE;
        lock.handedness = LockHandedness.UNLOCKED;
        lock.buttonType = LockButtonType.UNLOCK;
        lock.setKeys(Arrays.asList(keys));
        // Each key holder is saved even when the lock itself never is, as with the server list in
        // the sync test.
        for (Key key : keys) {
            key.user.save();
        }
        return lock;
    }

    /**
     * The user is the one who acted, and the key ties the activity to a lock.
     */
    private static Activity activity(String id, ActivityKind kind, User actor, Key key, long time) {
        Activity activity = new Activity();
        activity.id = id;
        activity.kind = kind;
        activity.user = actor;
        activity.key = key;
        activity.createdAt = new Date(time);
        return activity;
    }
}
