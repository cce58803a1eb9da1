/*
 * Plain JUnit tests, with no Robolectric and nothing saved, of rules computed from model fields in
 * memory: key status, lock generation, which locks a login keeps, and the background of an
 * activity icon. The objects come from ModelDatabaseTest's builders, which mark users activated
 * and keys valid and visible, so each test changes only the field it is about.
 */
package com.quavilor.android.model;

import static org.junit.Assert.assertEquals;

import com.quavilor.android.R;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.types.ActivityKind;
import com.quavilor.android.model.types.KeyRole;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;

/** J48: rules read from the models: key status, lock generation, the locks a login keeps, activity colour. */
public class ModelRulesTest {

    @Test
    public void keyStatusPutsActivationFirstThenExpiryThenStart() {
        Key key = ModelDatabaseTest.key("K1", KeyRole.GUEST, ModelDatabaseTest.user("u1", "Ann"));
        // With nothing unusual set, the status is 6.
        assertEquals(6, key.checkStatus());
        key.getUser().activated = null;
        // An activated value of null outranks everything else here and gives 1.
        assertEquals(1, key.checkStatus());
        key.getUser().activated = true;
        key.startDate = Key.addDays(new Date(), 2);
        // A start date two days ahead gives 3.
        assertEquals(3, key.checkStatus());
        key.expirationDate = Key.addDays(new Date(), 3);
        // An expiry three days ahead, with the start still in the future, gives 4.
        assertEquals(4, key.checkStatus());
        key.expirationDate = Key.addDays(new Date(), -1);
        // An expiry in the past gives 2 even though the start is still ahead, so expiry is checked
        // before start.
        assertEquals(2, key.checkStatus());
        key.startDate = null;
        key.expirationDate = null;
        key.valid = false;
        // With no dates and valid set to false, the status is 7.
        assertEquals(7, key.checkStatus());
    }

    @Test
    public void lockGenerationComesFromTheImpIdPrefix() {
        Lock lock = new Lock();
        // With no impId the generation is UNKNOWN.
        assertEquals(Lock.Gen.UNKNOWN, lock.getGen());
        lock.impId = "20000c2a0123";
        // The prefix "20000c2a" gives GEN2, while a bare "0c2a" start gives GEN3.
        assertEquals(Lock.Gen.GEN2, lock.getGen());
        lock.impId = "0c2a0123";
        assertEquals(Lock.Gen.GEN3, lock.getGen());
    }

    @Test
    public void loginKeepsTheLocksWhereTheUserHasAValidVisibleKey() {
        Key hidden = ModelDatabaseTest.key("K2", KeyRole.GUEST, ModelDatabaseTest.user("u1", "Ann"));
        hidden.visible = false;
        Lock mine = lockWith(ModelDatabaseTest.key("K1", KeyRole.OWNER, ModelDatabaseTest.user("u1", "Ann")));
        Lock hiddenFromMe = lockWith(hidden);
        Lock theirs = lockWith(ModelDatabaseTest.key("K3", KeyRole.OWNER, ModelDatabaseTest.user("u2", "Bob")));
        // Only "mine" survives: one lock's key is not visible and the other's key belongs to "u2",
        // and the kept list keeps input order.
        assertEquals(Arrays.asList(mine), Lock.validateLocks(Arrays.asList(mine, hiddenFromMe, theirs), "u1"));
    }

    @Test
    public void activityBackgroundFollowsTheKindOrder() {
        // Each pair of kinds shares one drawable, and each of the last three kinds has its own.
        assertEquals(R.drawable.activity_icon_background_positive, background(ActivityKind.SETUP));
        assertEquals(R.drawable.activity_icon_background_positive, background(ActivityKind.KEY_CREATED));
        assertEquals(R.drawable.activity_icon_background_negative, background(ActivityKind.LOW_BATTERY));
        assertEquals(R.drawable.activity_icon_background_negative, background(ActivityKind.LOCK_OFFLINE));
        assertEquals(R.drawable.activity_icon_background_locked, background(ActivityKind.LOCK_UPDATED_LOCKED));
        assertEquals(R.drawable.activity_icon_background_unlocked, background(ActivityKind.LOCK_UPDATED_UNLOCKED));
        assertEquals(R.drawable.activity_icon_background_neutral, background(ActivityKind.KEY_UPDATED_ROLE));
    }

    /**
     * A lock with only a key set, which is all validateLocks needs here.
     */
    private static Lock lockWith(Key key) {
        Lock lock = new Lock();
        lock.setKeys(Arrays.asList(key));
        return lock;
    }

    private static int background(ActivityKind kind) {
        Activity activity = new Activity();
        activity.kind = kind;
        return activity.getBackground();
    }
}
