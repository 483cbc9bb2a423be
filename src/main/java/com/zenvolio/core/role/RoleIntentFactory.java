/*
 * Builds intents for the role screen whose class is configured through setActivityClass. The
 * shorter overloads default isSystemRole to false and from to 0, so every intent carries the same
 * three extras: role_id, is_system_role and from.
 */
package com.zenvolio.core.role;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RoleIntentFactory {

    /**
     * Must be set before any createRoleIntent call, since every overload builds its intent from
     * this class.
     */
    private static Class<? extends Activity> activityClass;

    public static Intent createRoleIntent(Context context, long roleId) {
        return createRoleIntent(context, roleId, false, 0);
    }

    public static Intent createRoleIntent(Context context, long roleId, boolean isSystemRole) {
        return createRoleIntent(context, roleId, isSystemRole, 0);
    }

    public static Intent createRoleIntent(Context context, long roleId, boolean isSystemRole, int from) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("role_id", roleId);
        intent.putExtra("is_system_role", isSystemRole);
        intent.putExtra("from", from);
        return intent;
    }

    public static void setActivityClass(Class<? extends Activity> activityClass) {
        RoleIntentFactory.activityClass = activityClass;
    }
}
