/*
 * Binds the configure activity's annotated views: bind delegates to bindView, which wraps the
 * target, finder and source in a ConfigureActivityBinding and returns it as the Unbinder.
 */
package com.quavilor.android.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class QuavilorWidgetConfigureActivity_ViewBinder implements ViewBinder<QuavilorWidgetConfigureActivity> {
    @Override
    public Unbinder bind(Finder finder, QuavilorWidgetConfigureActivity target, Object source) {
        return bindView(finder, target, source);
    }

    public Unbinder bindView(Finder finder, QuavilorWidgetConfigureActivity target, Object source) {
        return new ConfigureActivityBinding<>(target, finder, source);
    }
}
