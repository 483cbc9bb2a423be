/*
 * Typed get and put wrappers over one private SharedPreferences file named "finger_common". The
 * unsuffixed and numbered variants read and write the same store.
 */
package com.zenvolio.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvolio.core.BaseApplication;

/**
 * 全局通用shared preference
 */
public class PrefsUtil {

    /**
     * Looked up on every call through the application context, so any caller can use it without a
     * Context.
     */
    private static SharedPreferences getPrefs() {
        return  BaseApplication.getContext()
                .getSharedPreferences("finger_common", Context.MODE_PRIVATE);
    }

    public static void remove2(String key) {
        // commit writes synchronously. Its success flag is ignored here, while the put methods
        // below return it.
        getPrefs().edit().remove(key).commit();
    }

    public static boolean putFloat2(String key, float value) {
        // Each put commits one key immediately on the calling thread and returns whether the write
        // succeeded.
        return getPrefs().edit().putFloat(key, value).commit();
    }


    public static boolean putInt3(String key, int value) {
        return getPrefs().edit().putInt(key, value).commit();
    }


    public static boolean putLong2(String key, long value) {
        return getPrefs().edit().putLong(key, value).commit();
    }

    public static boolean putString3(String key, String value) {
        return getPrefs().edit().putString(key, value).commit();
    }


    public static boolean putBoolean3(String key, boolean value) {
        return getPrefs().edit().putBoolean(key, value).commit();
    }

    public static float getFloat2(String key, float defValue) {
        return getPrefs().getFloat(key, defValue);
    }


    public static int getInt2(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }


    public static long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }


    public static String getString3(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }


    public static boolean getBoolean2(String key, boolean defValue) {
        // A key must be read with the same type it was stored with; SharedPreferences throws
        // ClassCastException otherwise.
        return getPrefs().getBoolean(key, defValue);
    }

    /**
     * The unnumbered names forward to the numbered ones, so both sets share keys and values.
     */
    public static boolean putString(String key, String value) {
        return putString3(key, value);
    }

    public static String getString(String key, String defValue) {
        return getString3(key, defValue);
    }

    public static boolean putLong(String key, long value) {
        return putLong2(key, value);
    }

    public static long getLong(String key, long defValue) {
        return getLong2(key, defValue);
    }

    public static boolean putInt(String key, int value) {
        return putInt3(key, value);
    }

    public static int getInt(String key, int defValue) {
        return getInt2(key, defValue);
    }

    public static boolean putBoolean(String key, boolean value) {
        return putBoolean3(key, value);
    }

    public static boolean putBoolean2(String key, boolean value) {
        return putBoolean3(key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean2(key, defValue);
    }

    public static boolean putFloat(String key, float value) {
        return putFloat2(key, value);
    }
}
