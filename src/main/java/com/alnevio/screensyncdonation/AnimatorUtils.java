/*
 * Builds PropertyValuesHolder objects for a view's rotation, X translation or Y translation, each
 * animating through the given float keyframes, so one ObjectAnimator can drive several of these
 * properties together.
 */
package com.alnevio.screensyncdonation;

import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Property holders for the floating menu's item animations.
 */
public class AnimatorUtils {

    public static PropertyValuesHolder rotation(float... values) {
        return PropertyValuesHolder.ofFloat(View.ROTATION, values);
    }

    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_X, values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, values);
    }
}
