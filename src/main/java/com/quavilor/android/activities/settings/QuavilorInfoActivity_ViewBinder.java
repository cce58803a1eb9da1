/*
 * Connects QuavilorInfoActivity to ButterKnife's ViewBinder. bind delegates to bindActivity, which
 * builds a QuavilorInfoActivityViewBinder from the target, the finder and the source object and
 * returns it as the Unbinder.
 */
package com.quavilor.android.activities.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Casts target to QuavilorInfoActivity; any other type throws ClassCastException.
 */
public final class QuavilorInfoActivity_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return bindActivity(finder, (QuavilorInfoActivity) target, source);
    }

    public Unbinder bindActivity(Finder finder, QuavilorInfoActivity target, Object source) {
        return new QuavilorInfoActivityViewBinder<>(target, finder, source);
    }
}
