/*
 * Draws a circular progress indicator: a thick white ring, a blue arc from the top sweeping
 * clockwise over percent of the circle, and the percentage as centered text. A percent of -1 means
 * no arc and a 0% label. setPercent only stores the value, so the caller must trigger a redraw.
 */
package com.quavilor.android.controls.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class UpdateView extends View {
    private float percent = 0;
    private static final int colorWhite = Color.rgb(255, 255, 255);
    private static final int colorBlue = Color.rgb(75, 169, 224);
    private static final int colorGray = Color.rgb(116, 116, 116);

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final Rect textBounds = new Rect();

    public UpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        float sw = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        // The 12dp stroke is inset by half on every side so it stays inside the view; unlike the
        // arc, the circle's radius depends on height alone.
        arcBounds.left = sw/2;
        arcBounds.top = sw/2;
        arcBounds.right = width - sw/2;
        arcBounds.bottom = height - sw/2;
    }

    public void setPercent(float percent)
    {
        this.percent = percent;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int h = canvas.getHeight();
        int w = canvas.getWidth();
        paint.setStyle(Paint.Style.STROKE);

        // Stroke width
        float sw = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        paint.setStrokeWidth(sw);

        // Draw white background
        paint.setColor(colorWhite);
        canvas.drawCircle(w / 2, h / 2, (h / 2) - sw/2, paint);

        // Draw background
        if(percent != -1) {
            paint.setColor(colorBlue);
            // For percent 25 the sweep is 90 degrees, ending at the right side.
            canvas.drawArc(arcBounds, 270, 360 * (percent / 100), false, paint);
        }else{
            paint.setColor(colorWhite);
            canvas.drawCircle(w / 2, h / 2, (h / 2) - sw/2, paint);
        }

        // Draw text
        paint.setStrokeWidth(1);
        paint.setColor(colorGray);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                36, getResources().getDisplayMetrics()));

        String text = "0%";
        if(percent != -1){
            // The cast truncates, so 42.7 shows as 42%.
            text = (int)percent+"%";
        }

        // Compute text bounds so we can center it
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // x is the center because the alignment is CENTER, and the baseline is lowered by half the
        // text height so the glyphs sit centered; text 40px tall gets its baseline 20px below the
        // middle.
        canvas.drawText(text, canvas.getWidth() / 2,
                canvas.getHeight() / 2 + ((textBounds.bottom - textBounds.top) / 2), paint);
    }
}
