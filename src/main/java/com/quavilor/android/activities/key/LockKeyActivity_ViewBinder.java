/*
 * Hands the activity to a new LockKeyActivityUnbinder, whose constructor does all the binding;
 * bind simply delegates to bindActivity and returns that unbinder.
 */
package com.quavilor.android.activities.key;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LockKeyActivity_ViewBinder implements ViewBinder<LockKeyActivity> {
    @Override
    public Unbinder bind(Finder finder, LockKeyActivity target, Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, LockKeyActivity target, Object source) {
        return new LockKeyActivityUnbinder<>(target, finder, source);
    }
}
