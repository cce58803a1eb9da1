/*
 * RecyclerView that hides itself and shows a separate empty view while its adapter has no items,
 * and does the reverse otherwise. An observer on the current adapter checks the count again after
 * full changes, insertions and removals. Other notices, such as item changes or moves, do not
 * trigger a check.
 */
package com.quavilor.android.controls.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class QuavilorRecyclerView extends RecyclerView {
    private View    emptyView;
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };

    public QuavilorRecyclerView(Context context) {
        super(context);
    }

    public QuavilorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuavilorRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView)  {
        // This only stores the view; visibility is first applied on the next setAdapter or
        // observed change, so set it before the adapter.
        this.emptyView = emptyView;
    }

    @Override
    public void setAdapter(Adapter adapter) {

        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes toggle visibility, and the check then runs at once for the new count.
        if (getAdapter() != null)
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        if (adapter  != null)
            adapter.registerAdapterDataObserver(dataObserver);
        super.setAdapter(adapter);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            boolean showEmptyView = getAdapter().getItemCount() == 0;

            setVisibility(showEmptyView ? GONE : VISIBLE);
            emptyView.setVisibility(showEmptyView ? VISIBLE : GONE);
        }
    }
}
