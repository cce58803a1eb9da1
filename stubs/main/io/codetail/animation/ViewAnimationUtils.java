// Stand-in for CircularReveal's ViewAnimationUtils: hands on to the platform's (API 21 and later).
package io.codetail.animation;

import android.animation.Animator;
import android.view.View;

public class ViewAnimationUtils {

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        // Unlike CircularReveal's, this fails below API 21.
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }
}
