/*
 * Draws the drawer rows straight from a list that the activity owns and changes. The view type is
 * the entry's own type, which picks the layout, and a single selected position decides which lock
 * row is highlighted. The caller changes the list or an entry first, then calls refresh,
 * updateItem or selectItem to redraw.
 */
package com.quavilor.android.activities.dashboard.adapters;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavilor.android.R;
import com.quavilor.android.model.types.LockState;

import java.util.List;

/**
 * Draws the drawer entries by type: 0 icon and title, 3 a lock with its state icon (highlighted
 * when selected), any other type a separator.
 */
public class DashboardMenuAdapter extends RecyclerView.Adapter<DashboardMenuAdapter.MenuViewHolder> {

    /**
     * Held by reference: DashboardActivity rebuilds this same list and then calls refresh().
     */
    private List<DashboardMenuEntry> entries;
    /**
     * Starts at -1, so no lock row is highlighted until selectItem is called.
     */
    private int selectedPosition = -1;

    public DashboardMenuAdapter(List<DashboardMenuEntry> entries) {
        this.entries = entries;
    }

    /**
     * -1 selects nothing. Every row is redrawn, since the old position may be gone after a
     * refresh of a shorter list.
     */
    public void selectItem(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Only this row is redrawn, for example after setLockState on its entry; the entry must be
     * changed before this call.
     */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry type is the view type, so rows of types 0 and 3 and separators each get their
        // own recycled views.
        return entries.get(position).getType();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 3 share the item layout; every other type, such as 1 or 2, gets the
        // separator layout.
        int layoutId = viewType == 0 || viewType == 3 ? R.layout.dashboard_menu_item : R.layout.dashboard_menu_separator;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        DashboardMenuEntry entry = entries.get(position);
        if (entry.getType() == 0) {
            holder.iconImageView.setImageResource(entry.getIconRes());
            holder.titleTextView.setText(entry.getTitle());
        } else if (entry.getType() == 3) {
            // Any state other than LOCK, including null, shows the unlock icon.
            boolean locked = entry.getLockState() == LockState.LOCK;
            holder.iconImageView.setImageResource(locked ? R.drawable.ic_activity_lock : R.drawable.ic_activity_unlock);
            holder.titleTextView.setText(entry.getTitle());
            // Both branches of the color choice set a background, so a recycled lock row never
            // keeps an old highlight. Type 0 rows are a separate view type, so they never receive
            // a lock row's color.
            int colorRes = position == selectedPosition ? R.color.gray_background_color : R.color.content_background;
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), colorRes));
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        TextView titleTextView;

        MenuViewHolder(View itemView) {
            super(itemView);
            // Separator rows have neither view; they are never bound to text or icons.
            iconImageView = (ImageView) itemView.findViewById(R.id.menu_item_icon);
            titleTextView = (TextView) itemView.findViewById(R.id.menu_item_title);
        }
    }
}
