// Stand-in for the v7lin android-env skin library (GitHub only, not served by a registry).
package com.v7lin.android.env.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.v7lin.android.env.EnvSetup;

/**
 * Keeps the skin path in shared preferences, so the choice survives a restart.
 */
public class SharedPrefSetup implements EnvSetup {
    private static final String PREFS = "env_setup";
    private static final String KEY_SKIN_PATH = "skin_path";
    private static final SharedPrefSetup GLOBAL = new SharedPrefSetup();

    public static SharedPrefSetup getGlobal() {
        return GLOBAL;
    }

    public void setSkinPath(Context context, String skinPath) {
        prefs(context).edit().putString(KEY_SKIN_PATH, skinPath).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
