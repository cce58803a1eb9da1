/*
 * Lists the items of the users tab. An item's isUserItem flag picks one of two layouts, and one
 * holder type binds both. setItems swaps the list in and redraws every row.
 */
package com.quavilor.android.activities.dashboard.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.adapters.holders.UserItemViewHolder;
import com.quavilor.android.activities.dashboard.adapters.items.UserKeyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Users tab list: section headers and user/PIN key rows, each with its own layout and the same
 * holder.
 */
public class UserKeyAdapter extends RecyclerView.Adapter<UserItemViewHolder> {
    private static final int ITEM_TYPE_SECTION = 0;
    private static final int ITEM_TYPE_USER = 1;

    private List<UserKeyItem> items = new ArrayList<>();

    public UserKeyAdapter() {
    }

    public void setItems(List<UserKeyItem> items) {
        // The list is kept by reference, not copied, so later changes the caller makes show up at
        // the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not a user item, section headers among them, gets the section type.
        return items.get(position).isUserItem() ? ITEM_TYPE_USER : ITEM_TYPE_SECTION;
    }

    @Override
    public UserItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = viewType == ITEM_TYPE_USER ? R.layout.users_fragment_user_item : R.layout.users_fragment_section_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Both layouts use the same holder, and the item itself decides what bind shows.
        return UserItemViewHolder.create(view);
    }

    @Override
    public void onBindViewHolder(UserItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
