/*
 * Binds a widget configuration activity's toolbar, lock spinner and confirm button, looking each
 * required view up by id through ButterKnife's Finder and filling the activity's fields. The
 * constructor binds everything at once; unbind clears the fields and the click listener, and a
 * second call throws.
 */
package com.quavilor.android.widget;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class ConfigureActivityBinding<T extends QuavilorWidgetConfigureActivity> implements Unbinder {
    protected T target;

    private View confirmButton;

    public ConfigureActivityBinding(final T target, Finder finder, Object source) {
        this.target = target;

        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.lockSpinner = finder.findRequiredViewAsType(source, R.id.lock_spinner, "field 'lockSpinner'", AppCompatSpinner.class);

        // The button is kept in a field so unbind can detach its listener; ButterKnife's
        // debouncing listener ignores rapid repeat clicks.
        confirmButton = finder.findRequiredView(source, R.id.confirm_button, "method 'confirmButtonClicked'");
        confirmButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.confirmButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.toolbar = null;
        target.lockSpinner = null;

        // Removing the listener drops the anonymous class's reference to the activity.
        confirmButton.setOnClickListener(null);
        confirmButton = null;

        target = null;
    }
}
