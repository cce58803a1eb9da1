/*
 * Shrinks each image Picasso passes in by an integer factor, blurs the smaller copy with a
 * RenderScript intrinsic and returns that copy in place of the source. Each transform call builds
 * and destroys its own RenderScript context and allocations. The key combines radius and scale, so
 * Picasso caches each blur setting separately.
 */
package com.quavilor.android.other.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation ({@link Transformation}) that downscales the image and blurs it
 * with {@link android.renderscript.ScriptIntrinsicBlur}.
 */
public class BlurTransformation implements Transformation {

    private Context context;

    private int radius;
    private int scale;

    public BlurTransformation(Context context, int radius, int scale) {
        this.context = context;
        this.radius = radius;
        this.scale = scale;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division: a 1080×1920 source with scale 4 gives 270×480. Scale 0 throws
        // ArithmeticException. A scale larger than either side gives a zero dimension, which
        // createBitmap rejects.
        int scaledWidth = width / scale;
        int scaledHeight = height / scale;
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Drawing the full-size source through a 1/scale canvas lands it in the smaller bitmap,
        // and the filter flag smooths the shrink.
        canvas.scale(1 / (float) scale, 1 / (float) scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptIntrinsicBlur.setInput(input);
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25.
        scriptIntrinsicBlur.setRadius(radius);
        scriptIntrinsicBlur.forEach(output);
        output.copyTo(bitmap);
        // Each call creates its own RenderScript objects, so they are released here.
        input.destroy();
        output.destroy();
        scriptIntrinsicBlur.destroy();
        rs.destroy();
        // Picasso expects a transformation that returns a new bitmap to recycle the source.
        source.recycle();

        return bitmap;
    }

    @Override
    public String key() {
        // Radius and scale are part of the key, so differently blurred results are cached apart.
        return "blur(radius=" + radius + ", scale=" + scale + ")";
    }
}
