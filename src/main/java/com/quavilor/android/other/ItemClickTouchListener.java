/*
 * Turns single taps on RecyclerView rows into item-click callbacks. Each touch seen during
 * interception goes to a GestureDetector. When the detector reports a completed single tap over a
 * child that has an adapter position, the listener gets that child view and position. The method
 * always returns false, so scrolling and the rows' own touch handling still run.
 */
package com.quavilor.android.other;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {
    private ItemClickListener listener;
    GestureDetector gestureDetector;

    public interface ItemClickListener {
        public void onItemClick(View view, int position);


    }

    /**
     * The detector is built once from the given context and reused for every intercepted event. A
     * null listener disables callbacks but still lets events pass through.
     */
    public ItemClickTouchListener(Context context, final ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // that ends a single tap. That true value is the signal onInterceptTouchEvent
                // waits for.
                return true;
            }

        });
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());

        // The child is looked up first so the detector is only consulted for touches that land on
        // a row. Touches in empty space between rows are ignored.
        if(childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(childView);

            // A child with no adapter position, such as one being removed, is skipped rather than
            // reported.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(childView, position);
            }
        }

        return false; // false so that the RecyclerView still gets the event
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) { }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
}
