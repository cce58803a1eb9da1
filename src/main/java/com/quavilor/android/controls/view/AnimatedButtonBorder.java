/*
 * Draws a square circular border: a white ring with a colored arc laid over it, starting at the
 * top and sweeping clockwise over a share of the circle set by percent, where 0 to 100 is the
 * range and -1 means no arc. The percent and color fields are shared state that PercentAnimation
 * and ColorTransitionAnimation read when built and write on every frame. playAnimation runs those
 * two together with a spin, and setActivated stops any animation and restores a full ring.
 */
package com.quavilor.android.controls.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.quavilor.android.controls.animation.ColorTransitionAnimation;
import com.quavilor.android.controls.animation.PercentAnimation;

public class AnimatedButtonBorder extends View {
    private static final int colorWhite = Color.rgb(255, 255, 255);
    private static final int colorBlue  = Color.rgb(75, 169, 224);
    private static final int colorGray  = Color.rgb(206, 206, 206);

    private float percent = 100;
    private int activatedColor = Color.rgb(239, 83, 80);
    private int color = colorGray;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;
    private RectF arcBounds = new RectF();

    public AnimatedButtonBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The view is forced square using the smaller measured side, so the circle fits both
        // dimensions.
        int size = width < height ? width : height;

        setMeasuredDimension(size, size);

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // The bounds are inset by half the 3dp stroke so the stroke stays inside the view; with a
        // size of 100px and a 6px stroke, the bounds run from 3 to 97.
        arcBounds.left = strokeWidth/2;
        arcBounds.top = strokeWidth/2;
        arcBounds.right = size - strokeWidth/2;
        arcBounds.bottom = size - strokeWidth/2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Draw white circle
        paint.setColor(colorWhite);
        canvas.drawCircle(w / 2, h / 2, (h / 2) - strokeWidth/2, paint);

        // Draw background
        if(percent != -1) {
            paint.setColor(color);
            // Angle 270 is the top of the circle, and percent 80 gives a 288 degree sweep.
            canvas.drawArc(arcBounds, 270, 360 * (percent / 100), false, paint);
        }else{
            paint.setColor(colorWhite);
            canvas.drawCircle(w / 2, h / 2, (h / 2) - strokeWidth/2, paint);
        }
    }

    public void playAnimation()
    {
        // Change percent
        PercentAnimation pa = new PercentAnimation(this, 80);
        pa.setDuration(300);

        // Spin
        RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(500);
        anim.setRepeatCount(RotateAnimation.INFINITE);

        ColorTransitionAnimation cta = new ColorTransitionAnimation(this, colorBlue);
        cta.setDuration(50);

        // Animation set
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(pa);
        as.addAnimation(anim);
        as.addAnimation(cta);
        as.setInterpolator(new LinearInterpolator());

        // Start it
        this.startAnimation(as);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);

        // The animation is cleared first so the endless spin stops and later frames do not
        // overwrite the reset color and full ring.
        clearAnimation();
        this.color = activated ? activatedColor : colorGray;
        this.percent = 100;
        this.invalidate();
    }

    public float getPercent()
    {
        return percent;
    }

    public void setPercent(float percent)
    {
        this.percent = percent;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int c)
    {
        this.color = c;
    }

    public void setActivatedColor(int color) {
        this.activatedColor = color;
    }
}
