/*
 * Represents one activity entry, a DBFlow model filled from JSON through Gson, and turns its kind
 * and value into the icon, background and localized title shown for it. getTitle pairs a string
 * resource from getTitleStringId with arguments from getTitleArguments, so for each kind the two
 * must agree on how many placeholders there are. The value field holds either a role name or date
 * text, read through getUpdatedRole or getUpdatedDate depending on kind. A date that fails to
 * parse switches both the title id and the arguments to the shorter variant.
 */
package com.quavilor.android.model.entities;

import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.model.types.ActivityKind;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Activity extends BaseModel {

    @com.google.gson.annotations.Expose
    public String id;

    @com.google.gson.annotations.Expose
    @SerializedName("created_at")
    public Date createdAt;

    @com.google.gson.annotations.Expose
    public ActivityKind kind;

    /**
     * Read from the JSON key updated_value. For KEY_UPDATED_ROLE it is used as a role name, and
     * for KEY_UPDATED_EXPIRATION and KEY_UPDATED_START it is parsed as date text.
     */
    @com.google.gson.annotations.Expose
    @SerializedName("updated_value")
    public String value;

    /**
     * Supplies displayName in titles. The key's own user, not this one, supplies keyDisplayName.
     */
    @com.google.gson.annotations.Expose
    public User user;

    @com.google.gson.annotations.Expose
    public Key key;

    // Getter / Setter
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public ActivityKind getKind() {
        return kind;
    }

    public void setKind(ActivityKind kind) {
        this.kind = kind;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }
    
    /**
     * Deletes every Activity row in one unconditioned query. Rows of the other entities are left
     * to their own clearEntries.
     */
    public static void clearEntries() {
        (new Delete())
                .from(Activity.class)
                .query();
    }

    /******************************
     *   Helper functions below   *
     ******************************/

    public int getIcon() {
        // A null kind, or any kind not listed below, falls through to the same error icon.
        if (getKind() != null) {
            switch (getKind()) {
                case SETUP:
                case KEY_UPDATED_EXPIRATION:
                case KEY_UPDATED_ROLE:
                case KEY_CREATED:
                case KEY_UPDATED_START:
                case LOCK_UPDATED_OWNER:
                    return R.drawable.ic_activity_success;
                case LOW_BATTERY:
                    return R.drawable.ic_activity_battery;
                case WIFI_DISCONNECTED:
                    return R.drawable.ic_activity_disconnected;
                case LOCK_UPDATED_LOCKED:
                    return R.drawable.ic_activity_lock;
                case LOCK_UPDATED_UNLOCKED:
                    return R.drawable.ic_activity_unlock;
                case KEY_REVOKED:
                    return R.drawable.ic_activity_revoked;
                case UNAUTHORIZED:
                case LOCK_TRANSMITTER_UNPLUGGED:
                case LOCK_OFFLINE:
                    return R.drawable.ic_activity_error;
            }
        }

        return R.drawable.ic_activity_error;
    }

    public int getBackground() {
        if (getKind() != null) {
            // Cases are positions in the ActivityKind declaration order
            switch (getKind().ordinal()) {
                case 0:
                case 7:
                    return R.drawable.activity_icon_background_positive;
                case 1:
                case 2:
                case 3:
                case 12:
                case 13:
                    return R.drawable.activity_icon_background_negative;
                case 5:
                    return R.drawable.activity_icon_background_locked;
                case 6:
                    return R.drawable.activity_icon_background_unlocked;
            }
        }

        return R.drawable.activity_icon_background_neutral;
    }

    protected int getTitleStringId() {
        // A null kind gives the unknown-action string, and getTitleArguments returns an empty
        // array for it, so getTitle skips formatting.
        if (getKind() == null) {
            return R.string.unknown_action;
        }

        switch (getKind()) {
            case SETUP:
                return R.string.activity_item_setup;
            case LOW_BATTERY:
                return R.string.activity_item_low_battery;
            case WIFI_DISCONNECTED:
                return R.string.activity_item_wifi_disconnected;
            case LOCK_UPDATED_LOCKED:
                return R.string.activity_item_lock_updated_locked;
            case LOCK_UPDATED_UNLOCKED:
                return R.string.activity_item_lock_updated_unlocked;
            case KEY_REVOKED:
                return R.string.activity_item_key_revoked;
            case KEY_CREATED:
                return R.string.activity_item_key_created;
            case LOCK_UPDATED_OWNER:
                return R.string.activity_item_lock_updated_owner;
            case KEY_UPDATED_EXPIRATION:
                // When the value does not parse as a date, the _updated variant is chosen.
                // getTitleArguments makes the same null check and passes one argument instead of
                // two, so the resource and its arguments stay in step.
                return getUpdatedDate() == null ?
                        R.string.activity_item_key_updated_expiration_updated :
                        R.string.activity_item_key_updated_expiration;
            case KEY_UPDATED_ROLE:
                return R.string.activity_item_key_updated_role;
            case KEY_UPDATED_START:
                return getUpdatedDate() == null ?
                        R.string.activity_item_key_updated_start_updated :
                        R.string.activity_item_key_updated_start;
            case LOCK_TRANSMITTER_UNPLUGGED:
                return R.string.activity_item_lock_transmitter_unplugged;
            case LOCK_OFFLINE:
                return R.string.activity_item_lock_offline;
            case UNAUTHORIZED:
                return R.string.activity_item_unauthorized;
        }

        // Reached only for a non-null kind that matches no case above.
        return 0;
    }

    protected String[] getTitleArguments() {
        if (getKind() == null) {
            return new String[] {};
        }

        User user = getUser();
        // The variable user is reused: first the activity's own user for displayName, then the
        // key's user for keyDisplayName. A missing user or key leaves "Unknown" in place.
        String displayName = user != null ? user.getDisplayName() : "Unknown";

        String keyDisplayName = "Unknown";
        Key key = getKey();
        if (key != null) {
            user = key.getUser();
            if (user != null) {
                keyDisplayName = user.getDisplayShortName();
            }
        }

        String updated = null;

        switch (getKind()) {
            case KEY_UPDATED_EXPIRATION:
            case KEY_UPDATED_START:
                return getUpdatedDate() == null ?
                        new String[] { keyDisplayName } :
                        new String[] { keyDisplayName, getUpdatedDate() };

            case LOCK_UPDATED_LOCKED:
            case LOCK_UPDATED_UNLOCKED:
            case LOCK_UPDATED_OWNER:
            case UNAUTHORIZED:
                return new String[] { displayName };

            case KEY_REVOKED:
                return new String[] { keyDisplayName, displayName };

            case KEY_CREATED:
                return new String[] { displayName, keyDisplayName };

            case KEY_UPDATED_ROLE:
                updated = getUpdatedRole();
                // The article depends on a case-insensitive match on "admin". For example, "Admin"
                // gives {name, "an", "Admin"}, "guest" gives {name, "a", "guest"}, and a null
                // value falls back to "another role".
                return updated != null ?
                        new String[] { keyDisplayName, updated.equalsIgnoreCase("admin") ? "an" : "a", updated } :
                        new String[] { keyDisplayName, "another", "role" };
        }

        // Kinds such as SETUP, LOW_BATTERY and LOCK_OFFLINE take no arguments, so the empty array
        // makes getTitle use the unformatted resource.
        return new String[] {};
    }

    public CharSequence getTitle() {
        int titleStringId = getTitleStringId();
        String[] titleArguments = getTitleArguments();

        // Format string with arguments (if needed)
        if (titleArguments.length == 0) {
            return QuavilorApplication.getAppContext().getResources().getString(titleStringId);
        } else {
            return QuavilorApplication.getAppContext().getResources().getString(titleStringId, titleArguments);
        }
    }

    public String getUpdatedRole() {
        return getValue();
    }

    public String getUpdatedDate() {
        // Logs the raw value at warning level on every call. A single getTitle can call this
        // method up to three times for one activity.
        Log.w("ParseDate", "Activity value: " + this.getValue());
        try {
            Date updatedDate = null;

            try {
                // The pattern matches the text Date.toString produces: US English day name, month,
                // day, time, zone and year.
                SimpleDateFormat sfd = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
                updatedDate = sfd.parse(getValue());
            } catch (ParseException e) {
                // Any exception in this block, including the one rethrown here, is caught by the
                // outer catch and ends in the null return at the bottom.
                throw new IllegalArgumentException();
            }

            if (updatedDate != null) {
                // Example: a parsed time of 14:30 on the 5th formats as "<month> 5 at 2:30 PM" and
                // becomes "... 2:30 pm" after the replace calls. The month name follows the device
                // locale.
                CharSequence d = DateFormat.format("MMMM d' at 'h:mm a", updatedDate);
                return d == null ? null : d.toString().replace("AM", "am").replace("PM", "pm");
            }
        } catch (Exception e) {}

        return null;
    }

}
