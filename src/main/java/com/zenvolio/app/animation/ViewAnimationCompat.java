/*
 * Routes alpha and translation changes to TransformAnimation before Honeycomb and to the View's
 * own property setters from Honeycomb on, so callers use one API on every level.
 */
package com.zenvolio.app.animation;

import android.view.View;

public final class ViewAnimationCompat {

    public static void setAlpha(View v, float alpha) {
        // Before Honeycomb, each call goes through getInstance, which may replace the view's
        // current animation with a new TransformAnimation.
        if (TransformAnimation.isPreHoneycomb)
            TransformAnimation.getInstance(v).setAlpha(alpha);
        else
            v.setAlpha(alpha);
    }

    public static void setTranslationX(View v, float translationX) {
        if (TransformAnimation.isPreHoneycomb)
            TransformAnimation.getInstance(v).setTranslationX(translationX);
        else
            v.setTranslationX(translationX);
    }

    public static void setTranslationY(View v, float translationY) {
        if (TransformAnimation.isPreHoneycomb)
            TransformAnimation.getInstance(v).setTranslationY(translationY);
        else
            v.setTranslationY(translationY);
    }

}
