/*
 * Two static helpers that hand an image uri to Picasso, which loads it off the main thread,
 * applies one transformation and sets the result on the view.
 */
package com.quavilor.android.other;

import android.net.Uri;
import android.widget.ImageView;

import com.quavilor.android.other.blur.AvatarTransformation;
import com.quavilor.android.other.blur.BlurTransformation;
import com.squareup.picasso.Picasso;

/**
 * Avatar images through Picasso.
 */
public class ImageLoader {

    /**
     * A round avatar; a null uri, or one that fails to load, shows the placeholder.
     */
    public static void load(Uri uri, ImageView imageView, int placeholderRes) {
        // The same resource serves both while loading and on error, so the view never stays empty.
        Picasso.with(imageView.getContext())
                .load(uri)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .transform(new AvatarTransformation())
                .into(imageView);
    }

    /**
     * The image downscaled 4x and blurred (RenderScript allows a radius up to 25).
     */
    public static void loadBlurred(Uri uri, ImageView imageView) {
        // No placeholder is set, so the view keeps whatever it showed until the blurred image
        // arrives.
        Picasso.with(imageView.getContext())
                .load(uri)
                .transform(new BlurTransformation(imageView.getContext(), 25, 4))
                .into(imageView);
    }
}
