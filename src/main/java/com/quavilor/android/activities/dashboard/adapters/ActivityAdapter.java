/*
 * Keeps its own list of activity entries and draws each one through LockEventItemViewHolder.
 * setActivities replaces the whole list, and insertActivity adds a single entry. Both redraw every
 * row, and the item count is always the size of the list.
 */
package com.quavilor.android.activities.dashboard.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.adapters.holders.LockEventItemViewHolder;
import com.quavilor.android.model.entities.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock's activity list, one lock_event_item row per entry.
 */
public class ActivityAdapter extends RecyclerView.Adapter<LockEventItemViewHolder> {

    /**
     * A copy: LockEventsFragment adds to its own list before calling insertActivity.
     */
    private List<Activity> activities = new ArrayList<>();

    public ActivityAdapter() {
    }

    public void setActivities(List<Activity> activities) {
        // Copied here, so later changes the caller makes to its own list are not seen until the
        // next call.
        this.activities = new ArrayList<>(activities);
        notifyDataSetChanged();
    }

    /**
     * notifyDataSetChanged, which also makes QuavilorRecyclerView update its empty view.
     */
    public void insertActivity(int position, Activity activity) {
        // The position must be between 0 and the size, or List.add throws; a position of 0 puts
        // the entry at the top.
        activities.add(position, activity);
        notifyDataSetChanged();
    }

    @Override
    public LockEventItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lock_event_item, parent, false);
        return LockEventItemViewHolder.create(view);
    }

    @Override
    public void onBindViewHolder(LockEventItemViewHolder holder, int position) {
        // How a row is drawn is left entirely to the holder.
        holder.bind(activities.get(position));
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }
}
