/*
 * Static helpers over one private SharedPreferences file named passport_sdk; each put and remove
 * opens an editor and applies a single change.
 */
package com.iqiyi.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preference file, read and written by PrefUtils.
 */
public class PrefHelper {
    private static final String PREF_NAME = "passport_sdk";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value even before it is stored.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, Long value) {
        // The Long is unboxed, so a null value here, or a null defValue in getLong, throws
        // NullPointerException.
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static Long getLong(Context context, String key, Long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
