/*
 * Holds a result code and an Intent until finishWith sets them on an activity and finishes it.
 */
package com.quavilor.android.other;

import android.app.Activity;
import android.content.Intent;

/**
 * A result code and data to hand back before finishing.
 */
public class ActivityResult {
    private final int resultCode;
    private final Intent data;

    private ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public static ActivityResult of(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }

    public void finishWith(Activity activity) {
        // setResult must come before finish, because a result set after finishing is not delivered
        // to the caller.
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
