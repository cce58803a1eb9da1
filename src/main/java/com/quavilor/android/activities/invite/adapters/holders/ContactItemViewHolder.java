/*
 * Holds the views of one contact row and fills them for a given letter, name and photo. A non-null
 * letter shows a section header, and the divider above it is hidden on the first row. Otherwise
 * the header and divider are hidden. The avatar shows either the photo loaded through Picasso or a
 * coloured thumbnail with the name's first letter, and only one of the two is visible.
 */
package com.quavilor.android.activities.invite.adapters.holders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quavilor.android.R;
import com.quavilor.android.other.blur.AvatarTransformation;

public class ContactItemViewHolder extends RecyclerView.ViewHolder {
  @BindView(R.id.contact_divider) View divider;
  @BindView(R.id.contact_letter_text_view) AppCompatTextView letterTextView;
  @BindView(R.id.contact_name_text_view) AppCompatTextView nameTextView;
  @BindView(R.id.contact_image_view) AppCompatImageView avatarImageView;
  @BindView(R.id.contact_letter_thumbnail_text_view) AppCompatTextView letterThumbnailTextView;

  private Context context;
  /**
   * Read once per holder from resources and reused for every row bound later.
   */
  private int[] letterBackgroundColors;

  public static ContactItemViewHolder create(View view) {
    return new ContactItemViewHolder(view);
  }

  public ContactItemViewHolder(View view) {
    super(view);
    // Fills the @BindView fields; these must be set before bind is called.
    ButterKnife.bind(this, view);

    context = view.getContext();
    letterBackgroundColors = context.getResources().getIntArray(R.array.letter_background_colors);
  }

  /**
   * Every visibility is set on both branches, because recycled holders keep whatever state the
   * previous row left.
   */
  public void bind(String letter, String name, Uri imageUri, boolean isFirst) {
    if (letter != null) {
      letterTextView.setText(letter);
      letterTextView.setVisibility(View.VISIBLE);
      divider.setVisibility(isFirst ? View.GONE : View.VISIBLE);
    } else {
      letterTextView.setVisibility(View.GONE);
      divider.setVisibility(View.GONE);
    }

    bindName(name);

    // A null imageUri leads to the letter thumbnail; otherwise Picasso loads the photo
    // asynchronously with the avatar transformation applied.
    if (imageUri != null) {
      loadAvatar(imageUri);
    } else {
      showLetterThumbnail(name);
    }
  }

  private void bindName(String name) {
    nameTextView.setText(name);
  }

  private void loadAvatar(Uri imageUri) {
    Picasso.with(context).load(imageUri).transform(new AvatarTransformation()).into(avatarImageView);
    letterThumbnailTextView.setVisibility(View.GONE);
    avatarImageView.setVisibility(View.VISIBLE);
  }

  private void showLetterThumbnail(String name) {
    int colorIndex = 0;
    // A null name keeps colour index 0 and leaves the thumbnail text unchanged. Otherwise the same
    // name always hashes to the same colour; for example, a hash of 17 with five colours gives
    // index 2.
    if (name != null) {
      String letter = name.substring(0, 1).toUpperCase();
      letterThumbnailTextView.setText(letter);
      // Pick a stable background color per name
      colorIndex = Math.abs(name.hashCode()) % letterBackgroundColors.length;
    }

    // SRC_ATOP tints only the opaque pixels of the background, so the background's shape is kept
    // while it takes the chosen colour.
    letterThumbnailTextView.getBackground().setColorFilter(letterBackgroundColors[colorIndex], PorterDuff.Mode.SRC_ATOP);

    letterThumbnailTextView.setVisibility(View.VISIBLE);
    avatarImageView.setVisibility(View.GONE);
  }
}
