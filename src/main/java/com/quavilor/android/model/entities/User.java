/*
 * Maps a user record from JSON onto a DBFlow row and builds display text from the user's name,
 * email and phone. The current user is found by the id SessionManager holds. Keys and activities
 * are loaded lazily by this user's id and cached on the object. The lock queries here read the
 * whole Lock table without filtering by user.
 */
package com.quavilor.android.model.entities;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.quavilor.android.other.SessionManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * Entity that represents a single User that is logged in.
 */
public class User extends BaseModel {

    @com.google.gson.annotations.Expose
    public String id;

    @com.google.gson.annotations.Expose
    public String email;

    @com.google.gson.annotations.Expose
    @SerializedName("first_name")
    public String firstName;

    @com.google.gson.annotations.Expose
    @SerializedName("last_name")
    public String lastName;

    @com.google.gson.annotations.Expose
    public Boolean activated;

    @com.google.gson.annotations.Expose
    public String phone;

    @com.google.gson.annotations.Expose
    @SerializedName("full_name")
    public String fullName;

    @com.google.gson.annotations.Expose
    @SerializedName("avatar_url")
    public Uri avatarUrl;

    /**
     * Both lists start null and are filled by their getters on first call or by their setters.
     */
    List<Key> keys;

    List<Activity> activities;

    // Getter/Setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        // Builds a name only when fullName is blank, then stores it in fullName, so later calls
        // return the stored value even if the first or last name changes. Example: first " Ann ",
        // last "Lee " gives "Ann Lee"; last "Lee" alone gives "Lee"; if both are blank, fullName
        // stays as it was.
        if (fullName == null || fullName.trim().length() == 0) {

            if (this.getFirstName() != null && this.getFirstName().trim().length() > 0) {
                fullName = this.getFirstName().trim();
            }

            if (this.getLastName() != null && this.getLastName().trim().length() > 0) {

                if (fullName != null && fullName.trim().length() > 0) {
                    fullName = fullName + " " + this.getLastName().trim();
                } else {
                    fullName = this.getLastName().trim();
                }
            }
        }

        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Boolean getActivated() {
        return activated;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Uri getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(Uri avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public List<Key> getKeys() {
        if (this.keys == null) {
            // Cached after the first query by user_id; later database changes are not seen until
            // setKeys replaces the list.
            this.keys = new Select().from(Key.class).where(Key_Table.user_id.eq(this.id)).queryList();
        }

        return this.keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    public List<Activity> getActivities() {
        if (this.activities == null) {
            // Uses the same lazy caching as getKeys, keyed on the activity's user_id column.
            this.activities = new Select().from(Activity.class).where(Activity_Table.user_id.eq(this.id)).queryList();
        }

        return this.activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    // Static methods
    public static void clearEntries() {
        new Delete().from(User.class).query();
    }

    // Specific User getter
    public static User getCurrentUser() {

        // Without a stored user id, no query runs and null is returned.
        if (SessionManager.getUserUuid() == null) {
            return null;
        }

        return new Select().from(User.class).where(User_Table.id.eq(SessionManager.getUserUuid())).querySingle();
    }

    public static User getUserByFirstName(String firstName) {
        // Exact match on first name; if several users share it, only one row comes back.
        return new Select().from(User.class).where(User_Table.firstName.eq(firstName)).querySingle();
    }

    public boolean hasLocks() {
        // Checks whether any lock row exists at all, whoever it belongs to.
        List<Lock> locks = new Select().from(Lock.class).queryList();
        return !locks.isEmpty();
    }

    public List<Lock> getLocks() {
        // Every stored lock, sorted by name in ascending order.
        return new Select().from(Lock.class).orderBy(Lock_Table.name, true).queryList();
    }

    /**
     * Returns full name, otherwise email and phone number.
     */
    public String getDisplayName() {
        // Falls back from full name to email, then phone, then the literal "Unknown"; blank
        // strings are skipped like nulls. Calling getFullName here may fill fullName as a side
        // effect.
        if (this.getFullName() != null && this.getFullName().trim().length() > 0) {
            return this.getFullName();
        }

        if (this.getEmail() != null && this.getEmail().trim().length() > 0) {
            return this.getEmail();
        }

        if (this.getPhone() != null && this.getPhone().trim().length() > 0) {
            return this.getPhone();
        }

        return "Unknown";
    }

    /**
     * Returns first name, otherwise - full name, email, phone.
     */
    public String getDisplayShortName() {
        // The first name is trimmed here, whereas an email or phone returned through
        // getDisplayName is not trimmed.
        if (this.getFirstName() != null && this.getFirstName().trim().length() > 0) {
            return this.getFirstName().trim();
        }

        return this.getDisplayName();
    }


    // Methods
    public void fixAvatarUrl() {

        // Overwrites avatarUrl with a thumbnail address built from the id; a null id is written as
        // "null" in the path.
        String strUri = "https://images.example/users/" + this.getId() + "/thumbnail.jpg";
        this.setAvatarUrl(Uri.parse(strUri));
    }
}
