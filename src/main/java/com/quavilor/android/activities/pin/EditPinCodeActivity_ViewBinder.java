package com.quavilor.android.activities.pin;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife entry point for EditPinCodeActivity. It casts the target and hands all binding work
 * to EditPinCodeBinder.
 */
public final class EditPinCodeActivity_ViewBinder
        implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return createUnbinder(finder, (EditPinCodeActivity) target, source);
    }

    public Unbinder createUnbinder(Finder finder, final EditPinCodeActivity target,
                                   Object source) {
        return new EditPinCodeBinder<>(target, finder, source);
    }
}
