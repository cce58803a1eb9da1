/*
 * Row view for one photo file: it inflates its layout into itself, keeps the image and name views,
 * and remembers the File it stands for. Taps on the delete icon go to an optional listener, which
 * receives the whole row so it can call getFile and remove the row. The name text is not taken
 * from the file; callers set it and load the image through getPhotoImageView.
 */
package com.quavilor.android.controls.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavilor.android.R;

import java.io.File;

public class PhotoItemView extends LinearLayout {
    public interface OnDeleteClickListener {
        void onDeleteClicked(View v);
    }

    private AppCompatImageView photoImageView;
    private AppCompatTextView photoNameTextView;
    private File file;
    private OnDeleteClickListener deleteClickListener;

    public PhotoItemView(Context context, File file) {
        super(context);

        this.file = file;
        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quavilor_photo_control, this);

        photoImageView = (AppCompatImageView) this.findViewById(R.id.photo_image_view);
        photoNameTextView = (AppCompatTextView) this.findViewById(R.id.photo_name_text_view);

        final AppCompatImageView deleteImageView = (AppCompatImageView) this.findViewById(R.id.photo_delete_image_view);
        deleteImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deleteClickListener != null) {
                    // The row itself is passed, not the tapped icon, and with no listener set the
                    // tap is ignored.
                    deleteClickListener.onDeleteClicked(PhotoItemView.this);
                }
            }
        });
    }

    public void setText(CharSequence text)
    {
        photoNameTextView.setText(text);
    }

    public AppCompatImageView getPhotoImageView() {
        return photoImageView;
    }

    public File getFile() {
        return file;
    }

    public void setDeleteClickListener(OnDeleteClickListener listener) {
        deleteClickListener = listener;
    }
}
