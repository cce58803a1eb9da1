package com.quavilor.android.model;

import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;

public class QuavilorEncryptedDatabase {

    /**
     * Must differ from QuavilorDatabase.NAME so the encrypted store stays a separate database
     * from the old one.
     */
    public static final String NAME = "QuavilorEncryptedData";
    public static final int VERSION = 5;

    public static void clear() {
        User.clearEntries();
        Lock.clearEntries();
        Key.clearEntries();
        Activity.clearEntries();
    }
}
