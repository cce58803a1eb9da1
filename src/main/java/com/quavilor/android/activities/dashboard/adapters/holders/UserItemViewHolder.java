/*
 * Renders either a user row or a section header from a UserKeyItem, using one holder class for
 * both layouts. Every view field may be null because the unbinder uses optional lookups, so the
 * setters check their view before using it. bind chooses the branch from isUserItem. User rows get
 * an avatar, a name, the key status and a background that shows pending sync, while header rows
 * get only the section text.
 */
package com.quavilor.android.activities.dashboard.adapters.holders;

import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavilor.android.QuavilorApplication;
import com.quavilor.android.R;
import com.quavilor.android.activities.dashboard.adapters.items.UserKeyItem;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.other.ImageLoader;

/**
 * ViewHolder for user rows and section headers; every view is optional.
 */
@SuppressWarnings("unused")
public class UserItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.avatar_thumbnail) AppCompatImageView avatarThumbnail;
    @BindView(R.id.user_name_text_view) AppCompatTextView nameTextView;
    @BindView(R.id.user_status_text_view) AppCompatTextView statusTextView;
    @BindView(R.id.section_name_text_view) AppCompatTextView sectionNameTextView;
    @BindView(R.id.root_view) View rootView;

    public static UserItemViewHolder create(View rootView) {
        return new UserItemViewHolder(rootView);
    }

    private UserItemViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }

    /**
     * User rows need both a user and a key, because both getters are dereferenced without a null
     * check.
     */
    public void bind(UserKeyItem item) {
        if (item.isUserItem()) {
            setAvatar(item.getUser().getAvatarUrl());
            setName(item.getUser().getDisplayName());
            setStatus(item.getKey());
            setRowBackground(item.getKey().isPendingSync());
        } else {
            setSection(item.getText());
        }
    }

    public void setAvatar(Uri avatarUrl) {
        ImageLoader.load(avatarUrl, avatarThumbnail, R.drawable.ic_avatar_placeholder_small);
    }

    public void setName(CharSequence name) {
        if (nameTextView!=null) {
            nameTextView.setText(name);
        }
    }

    /**
     * Pin-code keys hide the status line. For other keys, the state code from checkStatus is
     * turned into display text by the same key.
     */
    public void setStatus(Key key) {
        if (statusTextView!=null) {
            if (key.isPinCode()) {
                statusTextView.setVisibility(View.GONE);
            } else {
                statusTextView.setVisibility(View.VISIBLE);
                int keyState = key.checkStatus();
                String status = key.textForKeyState(keyState);
                statusTextView.setText(status);
            }
        }
    }

    private void setSection(String section) {
        if (sectionNameTextView!=null) {
            sectionNameTextView.setText(section);
        }
    }

    private void setRowBackground(boolean pendingSync) {
        if (rootView!=null) {
            // Rows whose key still awaits sync get the gray background, and all other rows get the
            // normal content background. Both branches set a colour, so a recycled row never keeps
            // the previous row's shade.
            int colorRes = pendingSync ? R.color.gray_background_color : R.color.content_background;
            // The colour is resolved through the application context because this holder keeps no
            // context of its own.
            int backgroundColor = android.support.v4.content.ContextCompat.getColor(QuavilorApplication.getAppContext(), colorRes);
            rootView.setBackgroundColor(backgroundColor);
        }
    }
}
