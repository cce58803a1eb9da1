/*
 * Maps a lock record from JSON (fields marked @Expose, named by @SerializedName) onto a DBFlow
 * row, and answers questions about the lock from the local database. Keys, the current user's role
 * and recent activity all come from Key and Activity rows queried by this lock's id.
 * SessionManager supplies the signed-in user's id and the selected lock's id. Several flags arrive
 * as nullable Booleans or as text, and their getters turn them into plain true/false answers. save
 * writes the lock's keys before the lock row itself.
 */
package com.quavilor.android.model.entities;

import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.types.KeyRole;
import com.quavilor.android.model.types.LockButtonType;
import com.quavilor.android.model.types.LockHandedness;
import com.quavilor.android.model.types.LockModel;
import com.quavilor.android.model.types.LockState;
import com.quavilor.android.other.SessionManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.SQLCondition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entity that represents a lock.
 */
public class Lock extends BaseModel implements Comparable<Lock>{

    /**
     * getGen tests impId against this prefix with a case-sensitive startsWith; any non-null imp id
     * that does not start with it is classed as GEN3.
     */
    public static String GEN2_ID_PREFIX = "20000c2a";

    /**
     * Generation labels returned by getGen, which picks only among UNKNOWN, GEN2 and GEN3.
     */
    public enum Gen {
        GEN1, GEN2, GEN3, UNKNOWN
    }

    @com.google.gson.annotations.Expose
    public String id;

    @com.google.gson.annotations.Expose
    public String name;

    @com.google.gson.annotations.Expose
    public LockState state;

    @com.google.gson.annotations.Expose
    @SerializedName("serial_number")
    public String serialNumber;

    @com.google.gson.annotations.Expose
    @SerializedName("hardware_id")
    public String hardwareId;

    @com.google.gson.annotations.Expose
    @SerializedName("imp_id")
    public String impId;

    @com.google.gson.annotations.Expose
    @SerializedName("button_type")
    public LockButtonType buttonType;

    @com.google.gson.annotations.Expose
    @SerializedName("street_address")
    public String streetAddress;

    @com.google.gson.annotations.Expose
    public Float longitude;

    @com.google.gson.annotations.Expose
    public Float latitude;

    @com.google.gson.annotations.Expose
    @SerializedName("time_zone")
    public String timeZone;

    @com.google.gson.annotations.Expose
    public LockHandedness handedness;

    @com.google.gson.annotations.Expose
    public Boolean connected;

    @com.google.gson.annotations.Expose
    @SerializedName("update_me")
    public Boolean updateMe;

    @com.google.gson.annotations.Expose
    @SerializedName("type")
    public LockModel model;

    @com.google.gson.annotations.Expose
    @SerializedName("next_wake")
    public Date nextWake;

    @com.google.gson.annotations.Expose
    @SerializedName("pending_activity")
    public Activity pendingActivity;

    @com.google.gson.annotations.Expose
    @SerializedName("last_bridge")
    public Bridge lastBridge;

    /**
     * Held as text: setPhoneConnected writes String.valueOf of a Boolean, and getPhoneConnected
     * treats only the exact string "true" as connected.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("phone_connected")
    public String phoneConnected;

    @SerializedName("application_fw_version")
    @com.google.gson.annotations.Expose
    private String softwareRevisionNumber;

    @com.google.gson.annotations.Expose
    @SerializedName("pin_code_enabled")
    private String pinCodeEnabled;

    @com.google.gson.annotations.Expose
    @SerializedName("battery_percentage")
    public String batteryPercentage;

    @com.google.gson.annotations.Expose
    @SerializedName("updated_at")
    public Date updatedAt;

    /**
     * Null until getKeys loads it from the Key table or setKeys assigns it; after that the same
     * list is reused rather than queried again.
     */
    @com.google.gson.annotations.Expose
    List<Key> keys;


    // Getters/Setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LockState getState() {
        return state;
    }

    public void setState(LockState state) {
        this.state = state;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getImpId() {
        return impId;
    }

    public LockButtonType getButtonType() {
        return buttonType;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public LockHandedness getHandedness() {
        return handedness;
    }

    public Boolean getConnected() {
        // A missing value is reported as connected, so a lock whose data lacked the field reads as
        // connected.
        return this.connected == null ? true : this.connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    public boolean getUpdateMe() {
        // A missing flag means no update is requested.
        return this.updateMe == null ? false : this.updateMe;
    }

    public LockModel getModel() {
        return model;
    }

    public void setModel(LockModel model) {
        this.model = model;
    }

    public List<Key> getKeys() {
        // Loaded once from the Key rows whose lock_id equals this id, then cached; keys added to
        // the database later are not seen until setKeys replaces the list.
        if (this.keys == null) {
            this.keys = new Select().from(Key.class).where(Key_Table.lock_id.eq(this.id)).queryList();
        }

        return this.keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    public Date getNextWake() {
        return nextWake;
    }

    public Activity getPendingActivity() {
        return pendingActivity;
    }

    public Bridge getLastBridge() {
        return lastBridge;
    }

    public boolean getPhoneConnected() {
        // Example: setPhoneConnected(true) stores "true" and this returns true;
        // setPhoneConnected(null) stores "null" and this returns false.
        return phoneConnected != null && phoneConnected.equals("true");
    }

    public void setPhoneConnected(Boolean phoneConnected) {
        this.phoneConnected = String.valueOf(phoneConnected);
    }

    public void setSoftwareRevisionNumber(String softwareRevisionNumber) {
        this.softwareRevisionNumber = softwareRevisionNumber;
    }

    public String getSoftwareRevisionNumber() {
        return this.softwareRevisionNumber;
    }

    public boolean isPinCodeEnabled() {
        // The match is case-sensitive, so "TRUE" or "1" yield false, as does a null field.
        return this.pinCodeEnabled != null && this.pinCodeEnabled.equals("true");

    }

    public String getPinCodeEnabled() {
        return this.pinCodeEnabled;
    }

    public void setPinCodeEnabled(String pinCodeEnabled) {
        this.pinCodeEnabled = pinCodeEnabled;
    }

    @Override
    public void save() {

        // Check keys.
        List<Key> currentKeys = this.getKeys();
        for(Key key : currentKeys) {
            key.setLock(this);
            key.save();
        }

        super.save();
    }

    public boolean supportBle() {
        // Only the FLORAL_SHOPPE and ELECTRIC_IMP models count; a null model returns false.
        return getModel() != null && (getModel() == LockModel.FLORAL_SHOPPE || getModel() == LockModel.ELECTRIC_IMP);
    }
    // Static query methods

    public static List<Lock> getAllLocks() {
        return new Select().from(Lock.class).queryList();
    }

    @Override
    public int compareTo(Lock another) {
        // Orders locks by name, ignoring case, so "alpha" sorts before "Beta"; a null name on
        // either lock throws NullPointerException.
        return getName().compareToIgnoreCase(another.getName());
    }

    public static void clearEntries() {
        // Issues a delete on the Lock table with no condition, so every lock row goes.
        new Delete().from(Lock.class).query();
    }

    public static Lock findById(String id) {
        return new Select().from(Lock.class).where(Lock_Table.id.is(id)).querySingle();
    }

    public Gen getGen() {
        this.getButtonType();

        // Without an imp id the generation cannot be told. Otherwise the prefix decides: an impId
        // starting with GEN2_ID_PREFIX gives GEN2, and any other string, even an empty one, gives
        // GEN3.
        if (this.getImpId() == null) {
            return Gen.UNKNOWN;
        }

        // Gen 2 locks are recognised by the prefix of their imp id
        if (this.getImpId().startsWith(GEN2_ID_PREFIX)) {
            return Gen.GEN2;
        }

        return Gen.GEN3;
    }

    // Specific query methods

    public static Lock getSelectedLock() {
        // Needs both a current user row and a stored lock id; if either is missing, no lock is
        // looked up.
        if (User.getCurrentUser() == null || SessionManager.getLockUuid() == null) {
            return null;
        }

        return Lock.getLock(SessionManager.getLockUuid());
    }

    public static Lock getLock(String uuid) {
        // A null or empty id returns null without querying.
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }

        return new Select().from(Lock.class).where(Lock_Table.id.eq(uuid)).querySingle();
    }

    public boolean isLocked() {
        return getState() == LockState.LOCK;
    }

    public Key getKeyForUser(String userId) {
        // Finds the key that ties this lock to the given user; returns null when the user has no
        // key on it.
        SQLCondition whereClause = ConditionGroup.clause().and(Key_Table.lock_id.eq(this.id)).and(Key_Table.user_id.eq(userId));

        return new Select().from(Key.class).where(whereClause).querySingle();
    }

    protected Key getKeyForCurrentUser() {
        return this.getKeyForUser(SessionManager.getUserUuid());
    }

    private boolean currentUserIs(KeyRole role) {
        Key key = this.getKeyForCurrentUser();
        // No key, or a key with a null role, gives false rather than throwing, because the role
        // constant is the receiver of equals.
        return key != null && role.equals(key.getRole());
    }

    public boolean currentUserIsOwner() {
        return this.currentUserIs(KeyRole.OWNER);
    }

    public boolean currentUserIsAdmin() {
        return this.currentUserIs(KeyRole.ADMIN);
    }

    public boolean currentUserIsOwnerOrAdmin() {
        // Each check runs its own key query, so an owner answer costs one query and an admin
        // answer costs two.
        return this.currentUserIsOwner() || this.currentUserIsAdmin();
    }

    public List<Activity> getRecentActivity() {
        // Activities reach a lock only through their key. Each activity's key_id is paired with a
        // Key id, then filtered on that key's lock_id. The aliases A and K must match the join
        // condition. Only A's columns are selected, so the Key's id and user_id can't shadow them.
        return new Select(new Property<>(Activity.class, "*").withTable(NameAlias.builder("A").build())).from(Activity.class).as("A")
                .join(Key.class, Join.JoinType.INNER).as("K")
                .on(Activity_Table.key_id.withTable(NameAlias.builder("A").build()).eq(Key_Table.id.withTable(NameAlias.builder("K").build())))
                .where(Key_Table.lock_id.eq(this.getId()))
                .orderBy(Activity_Table.createdAt, false)
                .limit(20)
                .queryList();
    }

    public Activity getLastActivity() {
        // Uses the same join and newest-first ordering as getRecentActivity but returns only the
        // first row: the newest activity on any of this lock's keys, or null when there is none.
        return new Select(new Property<>(Activity.class, "*").withTable(NameAlias.builder("A").build())).from(Activity.class).as("A")
                .join(Key.class, Join.JoinType.INNER).as("K")
                .on(Activity_Table.key_id.withTable(NameAlias.builder("A").build()).eq(Key_Table.id.withTable(NameAlias.builder("K").build())))
                .where(Key_Table.lock_id.eq(this.getId()))
                .orderBy(Activity_Table.createdAt, false)
                .querySingle();
    }

    public static List<Lock> validateLocks(List<Lock> newLocks, String userUuid) {
        List<Lock> resultLocks = new ArrayList<>();
        // A missing user id or list yields an empty list, never null.
        if (userUuid == null || userUuid.isEmpty() || newLocks == null) {
            return resultLocks;
        }

        // Keeps the input order and drops any lock where the user lacks a valid, visible key.
        for(Lock lock : newLocks) {
            if (lock.hasValidKey(userUuid)) {
                resultLocks.add(lock);
            }
        }

        return resultLocks;
    }


    public boolean hasValidKey(String userUuid) {
        Key key = null;
        // userUuid must be non-null because it is the receiver of equals. The loop stops at the
        // first key whose user matches and skips keys with no user. If that first match is invalid
        // or hidden, the answer is false even when a later key for the same user would pass.
        for(Key k : this.getKeys()) {
            User user = k.getUser();
            if (user != null && userUuid.equals(user.getId())) {
                key = k;
                break;
            }
        }

        return key != null && key.getValid() && key.getVisible();
    }

    public boolean hasGeocoordinates() {
        // Both coordinates must be set; a lock with only one of them counts as having none.
        return this.latitude != null && this.longitude != null;
    }
}
