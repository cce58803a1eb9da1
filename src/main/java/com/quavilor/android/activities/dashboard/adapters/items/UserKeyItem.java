package com.quavilor.android.activities.dashboard.adapters.items;

import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.User;

/**
 * Encapsulates access key or a section of access keys.
 *
 * Either provides a 'User' and a 'Key' or a string.
 */
public class UserKeyItem {
    private User user;
    private Key key;
    /** whether the wrapped model is an Item (User and Key) or a section of items */
    private boolean userItem;
    private String text;


    /**
     * Builds a user row; getText() stays null for this kind of item.
     */
    public UserKeyItem(User user, Key key) {
        this.user = user;
        this.key = key;
        userItem = true;
    }

    /**
     * Builds a section header. getUser() and getKey() stay null, so callers must check
     * isUserItem() before using them.
     */
    public UserKeyItem(String text) {
        this.text = text;
        userItem = false;
    }


    public User getUser() {
        return user;
    }

    public Key getKey() {
        return key;
    }

    public boolean isUserItem() {
        return userItem;
    }

    public String getText() {
        return text;
    }
}
