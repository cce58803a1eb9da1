/*
 * Feeds a RecyclerView from a list of PinCodeItem entries. Each entry is shown as a section
 * header, a user row or a generic row. setItems replaces the adapter's own list and redraws
 * everything, and getItemViewType picks the row kind from the item's flags. onCreateViewHolder
 * then inflates the matching layout into a PinCodeItemHolder, and onBindViewHolder fills that
 * holder and passes taps to the ItemClickListener given at construction.
 */
package com.quavilor.android.activities.settings.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilor.android.R;
import com.quavilor.android.activities.settings.adapters.items.PinCodeItem;
import com.quavilor.android.activities.settings.adapters.holders.PinCodeItemHolder;

import java.util.ArrayList;
import java.util.List;

public class PinCodeAdapter extends RecyclerView.Adapter {

	/**
	 * The adapter's own list, which setItems empties and refills, so later changes to the caller's
	 * list do not reach the adapter until setItems is called again.
	 */
	private List<PinCodeItem> items = new ArrayList<>();
	private ItemClickListener listener;

	public PinCodeAdapter(ItemClickListener listener) {
		this.listener = listener;
	}

	public void setItems(List<PinCodeItem> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Section is tested before user, so an item flagged as both is shown as a section. Items
		// with neither flag fall through to the generic type.
		if (items.get(position).isSection()) {
			return PinCodeItemHolder.ITEM_TYPE_SECTION;
		} else if (items.get(position).isUser()) {
			return PinCodeItemHolder.ITEM_TYPE_USER;
		} else {
			return PinCodeItemHolder.ITEM_TYPE_GENERIC;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();

		// Each row type has its own layout. PinCodeItemHolder binds its views as optional, so a
		// layout may lack the name, section or avatar view.
		int layoutId;
		switch (viewType) {
			case PinCodeItemHolder.ITEM_TYPE_SECTION:
				layoutId = R.layout.users_fragment_section_item;
				break;
			case PinCodeItemHolder.ITEM_TYPE_GENERIC:
				layoutId = R.layout.pin_generic_item;
				break;
			case PinCodeItemHolder.ITEM_TYPE_USER:
				layoutId = R.layout.pin_user_item;
				break;
			default:
				return null;
		}

		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		return PinCodeItemHolder.create(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof PinCodeItemHolder) {
			((PinCodeItemHolder) holder).bind(items.get(position));
		}
		// Every row, section headers included, gets a listener that reports the position captured
		// when the row was bound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(v, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public interface ItemClickListener {
		void onItemClick(View v, int position);
	}

}
