/*
 * Animates an AnimatedButtonBorder's color from the color it had when the animation was built to a
 * target color. At each frame it blends hue, saturation and value linearly and writes the result
 * back into the border.
 */
package com.quavilor.android.controls.animation;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.quavilor.android.controls.view.AnimatedButtonBorder;

public class ColorTransitionAnimation extends Animation {
    private AnimatedButtonBorder border;
    private int startColor;
    private int endColor;

    public ColorTransitionAnimation(AnimatedButtonBorder border, int endColor)
    {
        // The start color is read here and not when the animation starts, so build this right
        // before running it.
        this.startColor = border.getColor();
        this.endColor   = endColor;
        this.border     = border;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int value = interpolateColor(startColor, endColor, interpolatedTime);
        border.setColor(value);
        border.requestLayout();
    }

    private int interpolateColor(int color1, int color2, float fraction) {
        float[] hsv1 = new float[3];
        float[] hsv2 = new float[3];
        Color.colorToHSV(color1, hsv1);
        Color.colorToHSV(color2, hsv2);
        for (int i = 0; i < 3; i++) {
            hsv2[i] = lerp(hsv1[i], hsv2[i], fraction);
        }
        return Color.HSVToColor(hsv2);
    }

    private float lerp(float a, float b, float v){
        // For example, a=0.2, b=0.8 and v=0.5 gives 0.5.
        return a + v * (b - a);
    }
}
