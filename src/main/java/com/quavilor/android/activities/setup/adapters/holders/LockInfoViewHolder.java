/*
 * Holds the three views of one lock-type row and fills them from a LockInfo: the image by resource
 * id through Picasso, then the title and the description text. Views are looked up once, in the
 * constructor, so bind can be called again each time the row is reused for another entry.
 */
package com.quavilor.android.activities.setup.adapters.holders;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quavilor.android.R;
import com.quavilor.android.model.LockInfo;

public class LockInfoViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.lock_image)
  AppCompatImageView imageView;

  @BindView(R.id.lock_name_label)
  AppCompatTextView titleTextView;

  @BindView(R.id.lock_description_label)
  AppCompatTextView descriptionTextView;

  private Context context;

  public static LockInfoViewHolder create(View itemView) {
    return new LockInfoViewHolder(itemView);
  }

  /**
   * Private, so instances come only from create.
   */
  private LockInfoViewHolder(View itemView) {
    super(itemView);
    // Fills the @BindView fields; it must run before bind, which writes to them.
    ButterKnife.bind(this, itemView);
    this.context = itemView.getContext();
  }

  public void bind(LockInfo info) {
    loadImage(info.getImage());
    setTitle(info.getTitle());
    setDescription(info.getDescription());
  }

  private void loadImage(int image) {
    Picasso.with(context)
        .load(image)
        .into(imageView);
  }

  private void setTitle(String title) {
    titleTextView.setText(title);
  }

  private void setDescription(String description) {
    descriptionTextView.setText(description);
  }
}
