/*
 * Shows a list of LockInfo entries in a RecyclerView. onCreateViewHolder inflates one item layout
 * per row and wraps it in a LockInfoViewHolder, and onBindViewHolder hands that holder the entry
 * at the row's position. The list is kept by reference, so the row count follows its current size.
 */
package com.quavilor.android.activities.setup.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilor.android.R;
import com.quavilor.android.activities.setup.adapters.holders.LockInfoViewHolder;
import com.quavilor.android.model.LockInfo;

import java.util.List;

public class LockInfoAdapter extends RecyclerView.Adapter {

  private List<LockInfo> items;

  public LockInfoAdapter(List<LockInfo> items) {
    this.items = items;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof LockInfoViewHolder) {
      ((LockInfoViewHolder) holder).bind(items.get(position));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  /**
   * viewType is ignored, so every row uses the same layout.
   */
  public LockInfoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
    // parent is still passed so the layout params resolve against it.
    View itemView = inflater.inflate(R.layout.setup_lock_type_item, parent, false);
    return LockInfoViewHolder.create(itemView);
  }

}
