package com.quavilor.android.activities.pin;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife entry point for AddPinCodeActivity. It casts the target and hands all binding work
 * to AddPinCodeBinder.
 */
public final class AddPinCodeActivity_ViewBinder
        implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target,
                         Object source) {
        return createUnbinder(finder, (AddPinCodeActivity) target, source);
    }

    public Unbinder createUnbinder(Finder finder, final AddPinCodeActivity target,
                                   Object source) {
        return new AddPinCodeBinder<>(target, finder, source);
    }
}
