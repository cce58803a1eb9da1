/*
 * Wires AddPinCodeActivity to its layout. The constructor looks up each required view by id,
 * stores it in the activity's fields and attaches a click handler to the create button; unbind
 * reverses all of it. unbind may run only once per binder.
 */
package com.quavilor.android.activities.pin;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.quavilor.android.R;

public class AddPinCodeBinder<T extends AddPinCodeActivity> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can detach the listener installed here.
     */
    private View createPinButton;

    public AddPinCodeBinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type; the
        // quoted text names the field in that error.
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        target.nameInputLayout = finder.findRequiredViewAsType(source, R.id.name_input_layout, "field 'nameInputLayout'", TextInputLayout.class);

        target.nameEditText = finder.findRequiredViewAsType(source, R.id.name_edit_text, "field 'nameEditText'", AppCompatEditText.class);

        target.pinCodeInputLayout = finder.findRequiredViewAsType(source, R.id.pin_code_input_layout, "field 'pinCodeInputLayout'", TextInputLayout.class);

        target.pinCodeEditText = finder.findRequiredViewAsType(source, R.id.pin_code_edit_text, "field 'pinCodeEditText'", AppCompatEditText.class);

        view = finder.findRequiredView(source, R.id.create_pin_button, "method 'createPinClicked'");
        createPinButton = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a quick double tap does not start two create requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.createPinClicked();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here, because the first one sets target to null as its last step.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.toolbar = null;
        target.nameInputLayout = null;
        target.nameEditText = null;
        target.pinCodeInputLayout = null;
        target.pinCodeEditText = null;

        createPinButton.setOnClickListener(null);
        createPinButton = null;

        this.target = null;
    }
}
