package com.quavilor.android.activities.pin;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife entry point for EditPinCodeActivity. It casts the source and hands all binding work
 * to EditPinCodeBinder.
 */
public final class EditPinCodeActivity_ViewBinder
        implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object source, Object unbinder) {
        return createUnbinder(finder, (EditPinCodeActivity) source, unbinder);
    }

    public Unbinder createUnbinder(Finder finder, final EditPinCodeActivity target,
                                   Object unbinder) {
        return new EditPinCodeBinder<>(target, finder, unbinder);
    }
}
