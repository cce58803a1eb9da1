/*
 * Connects EditPinCodeActivity to its layout. The constructor resolves each required view into the
 * activity's fields and routes the save and remove buttons to savePinClicked and removePinClicked;
 * unbind clears all of it. The button views are kept so unbind can detach exactly the listeners
 * set here.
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

public class EditPinCodeBinder<T extends EditPinCodeActivity> implements Unbinder {
    protected T target;

    private View savePinButton;
    private View removePinButton;

    public EditPinCodeBinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        target.nameInputLayout = finder.findRequiredViewAsType(source, R.id.name_input_layout, "field 'nameInputLayout'", TextInputLayout.class);

        target.nameEditText = finder.findRequiredViewAsType(source, R.id.name_edit_text, "field 'nameEditText'", AppCompatEditText.class);

        target.pinCodeInputLayout = finder.findRequiredViewAsType(source, R.id.pin_code_input_layout, "field 'pinCodeInputLayout'", TextInputLayout.class);

        target.pinCodeEditText = finder.findRequiredViewAsType(source, R.id.pin_code_edit_text, "field 'pinCodeEditText'", AppCompatEditText.class);

        view = finder.findRequiredView(source, R.id.save_pin_button, "method 'savePinClicked'");
        savePinButton = view;
        // The debouncing listener ignores a click that comes before the previous one has been
        // handled, so a quick double tap on save or remove does not send the request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.savePinClicked();
            }
        });

        view = finder.findRequiredView(source, R.id.remove_pin_button, "method 'removePinClicked'");
        removePinButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.removePinClicked();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Calling unbind twice fails here, since the first call sets target to null as its last
        // step.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.toolbar = null;
        target.nameInputLayout = null;
        target.nameEditText = null;
        target.pinCodeInputLayout = null;
        target.pinCodeEditText = null;

        // Detaching the listeners drops the anonymous classes that reference the activity.
        savePinButton.setOnClickListener(null);
        savePinButton = null;

        removePinButton.setOnClickListener(null);
        removePinButton = null;

        this.target = null;
    }
}
