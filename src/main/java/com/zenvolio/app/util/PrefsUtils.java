/*
 * All accessors read or write one private SharedPreferences file named "finger_common" through the
 * application context. Each put commits synchronously and returns whether the write succeeded,
 * blocking the calling thread until stored.
 */
package com.zenvolio.app.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.zenvolio.app.app.AppApplication;

public class PrefsUtils {

    private static SharedPreferences getPrefs(){
        return AppApplication.getContext().getSharedPreferences("finger_common", Activity.MODE_PRIVATE);
    }

    public static boolean putInt2(String name, int val){
        return getPrefs().edit().putInt(name, val).commit();
    }

    public static boolean putString2(String name, String value){
        return getPrefs().edit().putString(name, value).commit();
    }

    public static boolean putBoolean2(String name, boolean value){
        return getPrefs().edit().putBoolean(name, value).commit();
    }

    public static String getString2(String name, String defVal){
        return getPrefs().getString(name, defVal);
    }

}
