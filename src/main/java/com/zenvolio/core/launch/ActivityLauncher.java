/*
 * Holds the home activity class set at startup and builds plain intents for it; setTargetActivity
 * must run before createIntent, which adds no extras or flags.
 */
package com.zenvolio.core.launch;

import android.content.Context;
import android.content.Intent;

import com.zenvolio.core.activity.HomeActivity;

public class ActivityLauncher {

    private static Class<? extends HomeActivity> targetActivity;

    public static Intent createIntent(Context context) {
        return new Intent(context, targetActivity);
    }

    public static Class<? extends HomeActivity> getTargetActivity() {
        return targetActivity;
    }

    public static void setTargetActivity(Class<? extends HomeActivity> targetActivity) {
        ActivityLauncher.targetActivity = targetActivity;
    }
}
