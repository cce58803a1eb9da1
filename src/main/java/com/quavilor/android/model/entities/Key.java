/*
 * Represents an access key to a lock, stored as a DBFlow table row and filled from JSON through
 * Gson fields marked @Expose. Besides its accessors, it derives a display status: checkStatus
 * tests the user, then the expiration and start dates against the current time and a seven-day
 * window built by addDays, and textForKeyState turns that status code into a label. Static helpers
 * query, clear or delete rows. Activities are loaded lazily from the Activity table on first
 * request.
 */
package com.quavilor.android.model.entities;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quavilor.android.model.types.KeyRole;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Key
        extends BaseModel {
    /**
     * Status codes returned by checkStatus and read by textForKeyState; their numeric values do
     * not follow the check order, so compare them by constant, not by size.
     */
    public static final int KEY_EXPIRED = 2;
    public static final int KEY_EXPIRES_SOON = 4;
    public static final int KEY_STARTS_SOON = 5;
    public static final int KEY_STATE_ACTIVE = 6;
    public static final int KEY_STATE_INACTIVE = 7;
    public static final int KEY_STATE_PENDING = 3;
    public static final int USER_NOT_ACTIVATED = 1;
    @Expose
    @SerializedName("access_key")
    public String accessKey;
    /**
     * Not exposed to Gson; null means not yet loaded, and getActivities fills it from the
     * database.
     */
    List<Activity> activities;
    @Expose
    @SerializedName("expiration_date")
    public Date expirationDate;
    @Expose
    public String id;
    @Expose
    public Lock lock;
    @Expose
    @SerializedName("pending_request")
    public String pendingRequest;
    @Expose
    @SerializedName("pending_sync")
    public Boolean pendingSync;
    @Expose
    @SerializedName("pin_code")
    public String pinCode;
    @Expose
    public KeyRole role;
    @Expose
    @SerializedName("start_date")
    public Date startDate;
    @Expose
    public User user;
    @Expose
    public Boolean valid;
    @Expose
    public Boolean visible;

    /**
     * Queries only while the cache is null, so activities saved after the first call are not seen
     * until setActivities replaces the list.
     */
    public List<Activity> getActivities() {
        if (this.activities == null) {
            this.activities = new Select().from(Activity.class).where(Activity_Table.key_id.eq(this.id)).queryList();
        }
        return this.activities;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id_) {
        this.id = id_;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public Date getExpirationDate() {
        return this.expirationDate;
    }

    public KeyRole getRole() {
        return this.role;
    }

    public void setRole(KeyRole role_) {
        this.role = role_;
    }

    /**
     * A missing value counts as false, so a key parsed without a valid field reads as invalid.
     */
    public boolean getValid() {
        return this.valid != null ? this.valid.booleanValue() : false;
    }

    public void setValid(Boolean value) {
        this.valid = value;
    }

    public Boolean getVisible() {
        return this.visible != null ? this.visible.booleanValue() : false;
    }

    public void setVisible(Boolean visible_) {
        this.visible = visible_;
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public User getUser() {
        return this.user;
    }

    public void setUser(User user_) {
        this.user = user_;
    }

    public Lock getLock() {
        return this.lock;
    }

    public void setLock(Lock lock_) {
        this.lock = lock_;
    }

    public void setActivities(List<Activity> activities_) {
        this.activities = activities_;
    }

    public String getPinCode() {
        return this.pinCode;
    }

    public void setPinCode(String code) {
        this.pinCode = code;
    }

    /**
     * Null counts as false, so callers never receive a null Boolean from this method.
     */
    public Boolean isPendingSync() {
        return (this.pendingSync != null) && (this.pendingSync.booleanValue());
    }

    public void setPendingSync(Boolean pendingSync_) {
        this.pendingSync = pendingSync_;
    }

    public String getPendingRequest() {
        return this.pendingRequest;
    }

    public void setPendingRequest(String pendingRequest_) {
        this.pendingRequest = pendingRequest_;
    }

    /**
     * Removes every Key row; Key objects already in memory keep their fields and cached
     * activities.
     */
    public static void clearEntries() {
        new Delete().from(Key.class).query();
    }

    public static Key findById(String id) {
        return new Select().from(Key.class).where(Lock_Table.id.eq(id)).querySingle();
    }

    public boolean isOwner() {
        return getRole() == KeyRole.OWNER;
    }

    public boolean isAdmin() {
        return getRole() == KeyRole.ADMIN;
    }

    public boolean isOwnerOrAdmin() {
        return (isOwner()) || (isAdmin());
    }

    public void save() {
        super.save();
    }

    /**
     * The order decides which status wins. The expired check must come before willExpireSoon,
     * because any expiration before now plus seven days, including a past one, also passes
     * willExpireSoon. A user not known to be activated outranks every date check, and a null user
     * skips that check.
     */
    public int checkStatus() {
        User user_ = getUser();
        if ((user_ != null) && (!Boolean.TRUE.equals(user_.getActivated()))) {
            return USER_NOT_ACTIVATED;
        }
        if (isExpired()) {
            return KEY_EXPIRED;
        }
        if (willExpireSoon()) {
            return KEY_EXPIRES_SOON;
        }
        if (willStartSoon()) {
            return KEY_STARTS_SOON;
        }
        if (isPending()) {
            return KEY_STATE_PENDING;
        }
        if (getValid()) {
            return KEY_STATE_ACTIVE;
        }
        return KEY_STATE_INACTIVE;
    }

    public boolean isExpired() {
        if (getExpirationDate() == null) {
            return false;
        }
        // An expiration exactly equal to now is not before it, so such a key is not yet expired.
        if (getExpirationDate().before(new Date())) {
            return true;
        }
        return false;
    }

    private boolean willExpireSoon() {
        if (getExpirationDate() == null) {
            return false;
        }
        Date terminalDate = addDays(new Date(), 7);
        if (getExpirationDate().before(terminalDate)) {
            return true;
        }
        return false;
    }

    private boolean willStartSoon() {
        if (getStartDate() == null) {
            return false;
        }
        Date terminalDate = addDays(new Date(), 7);
        // True only when the start lies beyond the seven-day window. A start three days ahead
        // gives false here, and checkStatus then reports KEY_STATE_PENDING through isPending; a
        // start ten days ahead gives KEY_STARTS_SOON.
        if (getStartDate().after(terminalDate)) {
            return true;
        }
        return false;
    }

    /**
     * Adds calendar days in the default time zone, so month ends roll over: adding 7 to day 28 of
     * a 30-day month yields day 5 of the next month; a negative count moves back.
     */
    public static Date addDays(Date dateIn, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateIn);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public boolean isPending() {
        if (getStartDate() == null) {
            return false;
        }
        // A start equal to now is not after it, so that key already counts as started.
        if (getStartDate().after(new Date())) {
            return true;
        }
        return false;
    }

    /**
     * KEY_STATE_PENDING and KEY_STARTS_SOON share the start-date label, and any code not listed
     * falls through to the inactive text.
     */
    public String textForKeyState(int state) {
        switch (state) {
            case USER_NOT_ACTIVATED:
                return "Waiting for activation";
            case KEY_EXPIRED:
                return "Expired " + dateToString(getExpirationDate());
            case KEY_STATE_PENDING:
            case KEY_STARTS_SOON:
                return "Starts " + dateToString(getStartDate());
            case KEY_EXPIRES_SOON:
                return "Expires " + dateToString(getExpirationDate());
            case KEY_STATE_ACTIVE:
                return "Active key";
        }
        return "Inactive key";
    }

    private String dateToString(Date aDate) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared; output is month/day/four-digit year and 24-hour time in the default time
        // zone.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(aDate);
    }

    public static List<Key> getAllKeys() {
        return new Select().from(Key.class).queryList();
    }

    /**
     * False for null and for an empty string; a code made only of spaces still counts as set.
     */
    public boolean isPinCode() {
        return (this.pinCode != null) && (!this.pinCode.isEmpty());
    }

    public static void deleteById(String id) {
        // The delete returns a cursor, which is closed here so no open cursor is left behind; a
        // null cursor is skipped.
        Cursor cursor = new Delete().from(Key.class).where(Lock_Table.id.eq(id)).query();
        if (cursor != null) {
            cursor.close();
        }
    }
}
