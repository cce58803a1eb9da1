/*
 * ViewPager whose swiping can be switched off. With paging disabled, both touch methods return
 * false without calling the pager, so it neither intercepts nor handles touches and child views
 * still receive them. Paging starts enabled.
 */
package com.quavilor.android.controls.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QuavilorViewPager extends ViewPager {
    private boolean pagingEnabled;

    public QuavilorViewPager(Context context) {
        super(context);

        this.pagingEnabled = true;
    }

    public QuavilorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.pagingEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onTouchEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
