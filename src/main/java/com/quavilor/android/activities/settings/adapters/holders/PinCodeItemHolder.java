/*
 * Holds the views of one pin-code row and fills them from a PinCodeItem. One holder class serves
 * all three row types, so a view field is null when its layout lacks that view, and the name and
 * section setters check for that before use. The type constants are the same values the adapter
 * returns from getItemViewType and matches in onCreateViewHolder.
 */
package com.quavilor.android.activities.settings.adapters.holders;

import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.settings.adapters.items.PinCodeItem;
import com.quavilor.android.other.ImageLoader;

public class PinCodeItemHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.avatar_thumbnail)
	AppCompatImageView avatarThumbnail;
	@BindView(R.id.user_name_text_view)
	AppCompatTextView nameTextView;
	@BindView(R.id.section_name_text_view)
	AppCompatTextView sectionNameTextView;

	public final static int ITEM_TYPE_SECTION = 1;
	public final static int ITEM_TYPE_GENERIC = 2;
	public final static int ITEM_TYPE_USER = 3;

	public static PinCodeItemHolder create(View itemView) {
		return new PinCodeItemHolder(itemView);
	}

	private PinCodeItemHolder(View itemView) {
		super(itemView);
		ButterKnife.bind(this, itemView);
	}

	/**
	 * Section rows set only the section label, user rows also load the avatar from the user's URL,
	 * and generic rows set only the name. For every type the name colour then follows isEnabled.
	 */
	public void bind(PinCodeItem item) {
		if (item.isSection()) {
			setSectionName(item.getName());
		} else if (item.isUser()) {
			loadAvatar(item.getUser().getAvatarUrl());
			setName(item.getName());
		} else {
			setName(item.getName());
		}
		setNameEnabled(item.isEnabled());
	}

	public void loadAvatar(Uri url) {
		// A placeholder drawable is passed along with the URL and the target view.
		ImageLoader.load(url, avatarThumbnail, R.drawable.ic_avatar_placeholder_small);
	}

	public void setName(CharSequence name) {
		if (nameTextView != null) {
			nameTextView.setText(name);
		}
	}

	private void setSectionName(String sectionName) {
		if (sectionNameTextView != null) {
			sectionNameTextView.setText(sectionName);
		}
	}

	/**
	 * The colour is resolved from the application context: text_color when enabled,
	 * text_disabled_color otherwise. Nothing happens when the layout has no name view.
	 */
	private void setNameEnabled(boolean enabled) {
		if (nameTextView != null) {
			int id;
			if (enabled) {
				id = R.color.text_color;
			} else {
				id = R.color.text_disabled_color;
			}
			nameTextView.setTextColor(android.support.v4.content.ContextCompat.getColor(QuavilorApplication.getAppContext(), id));
		}
	}

}
