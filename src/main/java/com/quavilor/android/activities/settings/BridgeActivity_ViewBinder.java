/*
 * Binds BridgeActivity for ButterKnife: bind passes the finder, target and source to
 * createUnbinder, which returns a new BridgeActivityViewBinder for that activity as its Unbinder.
 */
package com.quavilor.android.activities.settings;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BridgeActivity_ViewBinder implements ViewBinder<BridgeActivity> {
    @Override
    public 
    Unbinder bind(Finder finder, BridgeActivity target, Object source) {
        return createUnbinder(finder, target, source);
    }
    
    public 
    Unbinder createUnbinder(Finder finder, BridgeActivity target, Object source) {
        return new BridgeActivityViewBinder<>(target, finder, source);
    }
}
