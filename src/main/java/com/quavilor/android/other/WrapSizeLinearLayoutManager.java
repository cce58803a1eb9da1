/*
 * A LinearLayoutManager with its default vertical orientation and nothing overridden; only the
 * context constructor is offered.
 */
package com.quavilor.android.other;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists laid out with wrap_content height.
 */
public class WrapSizeLinearLayoutManager extends LinearLayoutManager {

    public WrapSizeLinearLayoutManager(Context context) {
        // Support 28's LinearLayoutManager auto-measures, so wrap_content takes the rows' height.
        super(context);
    }
}
