// Stand-in for the v7lin android-env skin library (GitHub only, not served by a registry).
package com.v7lin.android.env;

import android.content.Context;

/**
 * Decides whether the skin package at a path may be used.
 */
public interface SkinChecker {
    boolean isSkinValid(Context context, String skinPath);
}
