/*
 * Compound view that inflates a layout into itself and shows one text label, taking its first text
 * from the android:text attribute when built from XML.
 */
package com.quavilor.android.controls.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.R;

public class ButtonList extends FrameLayout {
    @BindView(R.id.button_list_text_view) TextView mTextView;

    public ButtonList(Context context) {
        super(context);

        initViews(context, null);
    }

    public ButtonList(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // getText returns null when the attribute is absent, and that null is passed on to
        // setText.
        final CharSequence text = arr.getText(0);
        arr.recycle();

        initViews(context, text);
    }

    private void initViews(Context context, CharSequence text) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with this as the parent attaches the layout and returns this view, so the
        // binding finds the text view among its children; setText needs this step done first.
        ButterKnife.bind(this, inflater.inflate(R.layout.button_list_layout, this));

        setText(text);
    }

    public void setText(CharSequence text)
    {
        mTextView.setText(text);
    }
}
