/*
 * Shows one lock event row: the avatar of the key's user, the event title, an icon drawn over a
 * coloured frame, and the creation time. The static factory builds the holder, which binds its
 * views through Butter Knife and keeps the row's context for image loading. bind then splits an
 * Activity into four setters, and each setter can also be called on its own.
 */
package com.quavilor.android.activities.dashboard.adapters.holders;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quavilor.android.R;
import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.other.DateFormatter;
import com.quavilor.android.other.ImageLoader;

import java.util.Date;

public class LockEventItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.civAvatarThumbnail) AppCompatImageView avatarThumbnail;
    @BindView(R.id.ctvEventTitle) AppCompatTextView eventTitle;
    @BindView(R.id.activity_icon_frame) FrameLayout iconFrame;
    @BindView(R.id.ctvActivityIcon) AppCompatImageView eventIcon;
    @BindView(R.id.ctvEventTime) AppCompatTextView eventTime;

    /**
     * Context of the row view, taken once at construction and used by Picasso in setIcon.
     */
    private Context context;


    public static LockEventItemViewHolder create(View rootView) {
        return new LockEventItemViewHolder(rootView);
    }

    private LockEventItemViewHolder(View rootView) {
        super(rootView);
        // Fills the view fields that every setter writes to, so it must run before any bind call.
        ButterKnife.bind(this, rootView);
        context = rootView.getContext();
    }

    /**
     * A null activity leaves all views unchanged.
     */
    public void bind(Activity activity) {
        if (activity != null) {
            // The URL stays null unless the key, its user and the user's avatar are all present; a
            // null is still handed to ImageLoader together with the small avatar placeholder.
            Uri avatarUrl = null;
            if (activity.getKey() != null && activity.getKey().user != null && activity.getKey().user.getAvatarUrl() != null) {
                avatarUrl = activity.getKey().user.getAvatarUrl();
            }
            setAvatar(avatarUrl);
            setTitle(activity.getTitle());
            setIcon(activity.getIcon(), activity.getBackground());
            setTime(activity.getCreatedAt());
        }
    }

    public void setAvatar(Uri avatarUrl) {
        ImageLoader.load(avatarUrl, avatarThumbnail, R.drawable.ic_avatar_placeholder_small);
    }

    public void setTitle(CharSequence title) {
        eventTitle.setText(title);
    }

    /**
     * Both arguments are resource ids: Picasso loads the icon into the image view, and the
     * background is set directly on the surrounding frame.
     */
    public void setIcon(int iconId, int backgroundId) {
        Picasso.with(context).load(iconId).into(eventIcon);
        iconFrame.setBackgroundResource(backgroundId);
    }

    public void setTime(Date date) {
        // The date pattern is read from a string resource rather than fixed in code.
        eventTime.setText(DateFormatter.format(R.string.lock_activity_date_format, date));
    }

}
