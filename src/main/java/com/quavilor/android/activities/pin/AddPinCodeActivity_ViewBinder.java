package com.quavilor.android.activities.pin;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife entry point for AddPinCodeActivity. It casts the source and hands all binding work
 * to AddPinCodeBinder.
 */
public final class AddPinCodeActivity_ViewBinder
        implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object source,
                         Object unbinder) {
        return createUnbinder(finder, (AddPinCodeActivity) source, unbinder);
    }

    public Unbinder createUnbinder(Finder finder, final AddPinCodeActivity target,
                                   Object unbinder) {
        return new AddPinCodeBinder<>(target, finder, unbinder);
    }
}
