/*
 * Animates an AnimatedButtonBorder's arc percentage linearly from its value at construction to an
 * integer target, storing each step back in the border.
 */
package com.quavilor.android.controls.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.quavilor.android.controls.view.AnimatedButtonBorder;

public class PercentAnimation extends Animation {
    private AnimatedButtonBorder border;
    private float startPercent;
    private float endPercent;

    public PercentAnimation(AnimatedButtonBorder border, int endPercent)
    {
        this.startPercent = border.getPercent();
        this.endPercent   = endPercent;
        this.border       = border;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Going from 100 to 80 at interpolatedTime 0.5, this gives 90.
        float percent = startPercent + ((endPercent - startPercent) * interpolatedTime);
        border.setPercent(percent);
        border.requestLayout();
    }
}
