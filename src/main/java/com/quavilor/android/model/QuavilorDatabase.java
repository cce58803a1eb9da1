/*
 * Names the older unencrypted store, which DBFlowHelper looks up by NAME. clear() calls
 * clearEntries on User, Lock, Key and Activity in turn.
 */
package com.quavilor.android.model;

import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;

public class QuavilorDatabase {

    public static final String NAME = "QuavilorData";
    public static final int VERSION = 3;

    public static void clear() {
        User.clearEntries();
        Lock.clearEntries();
        Key.clearEntries();
        Activity.clearEntries();
    }
}
