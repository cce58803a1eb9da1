/*
 * Connects ManagePinActivity to ButterKnife's ViewBinder. bind casts the untyped target and
 * delegates to bindActivity, which returns a ManagePinActivityViewBinder made from target, finder
 * and source as the Unbinder.
 */
package com.quavilor.android.activities.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ManagePinActivity_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return bindActivity(finder, (ManagePinActivity) target, source);
    }

    public Unbinder bindActivity(Finder finder, ManagePinActivity target, Object source) {
        return new ManagePinActivityViewBinder<>(target, finder, source);
    }
}
