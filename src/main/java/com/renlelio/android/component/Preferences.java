/*
 * Typed reads and writes on the private SharedPreferences file CONFIG. Every key is upper-cased
 * before use on both paths, so "setting_report" and "SETTING_REPORT" name the same entry. Each
 * write commits synchronously and returns its result.
 */
package com.renlelio.android.component;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private final static String NAME_PREFERENCES = "CONFIG";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                NAME_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        SharedPreferences p = getPreferences(context);
        // A missing key reads as an empty string here and as false in getBoolean; a null key
        // throws from toUpperCase.
        return p.getString(key.toUpperCase(), "");
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences p = getPreferences(context);
        return p.getBoolean(key.toUpperCase(), false);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences p = getPreferences(context);
        // Reading a key that was stored under another type, such as a String, throws
        // ClassCastException from SharedPreferences.
        return p.getInt(key.toUpperCase(), defaultValue);
    }

    public static boolean setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key.toUpperCase(), value);
        return editor.commit();
    }

    public static boolean setValue(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(key.toUpperCase(), value);
        return editor.commit();
    }

    public static boolean setValue(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(key.toUpperCase(), value);
        return editor.commit();
    }

    /**
     * Pairs with getLong; a value written here can't be read back with getInt.
     */
    public static boolean setValue(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(key.toUpperCase(), value);
        return editor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences p = getPreferences(context);
        return p.getLong(key.toUpperCase(), defaultValue);
    }
}
