/*
 * Keeps a saved login id, password and auto-login flag in the private SharedPreferences file
 * LOGIN_TOKEN. Each setter opens a fresh editor, writes one key and commits synchronously,
 * returning whether the commit succeeded. The getters fall back to an empty string or false when
 * the key was never written.
 */
package com.renlelio.android.component;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginToken {

    private final static String NAME_PREFERENCES = "LOGIN_TOKEN";

    private final static String _ID = "ID";
    private final static String _PASSWORD = "PASSWORD";
    private final static String _AUTO_LOGIN = "AUTO_LOGIN";

    /**
     * A new Editor on each call, so each setter writes and commits only its own key.
     */
    private static SharedPreferences.Editor getWritablePreferences(Context context) {
        return context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE).edit();
    }

    private static SharedPreferences getReadablePreferences(Context context) {
        return context.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean setId(Context context, String id) {
        SharedPreferences.Editor editor = getWritablePreferences(context);
        editor.putString(_ID, id);
        // commit blocks until the value is written and returns false if the write fails, so
        // callers can check it.
        return editor.commit();
    }

    public static String getId(Context context) {
        SharedPreferences preferences = getReadablePreferences(context);
        return preferences.getString(_ID, "");
    }

    public static boolean setPassword(Context context, String password) {
        SharedPreferences.Editor editor = getWritablePreferences(context);
        editor.putString(_PASSWORD, password);
        return editor.commit();
    }

    public static String getPassword(Context context) {
        SharedPreferences preferences = getReadablePreferences(context);
        return preferences.getString(_PASSWORD, "");
    }

    public static boolean setAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences.Editor editor = getWritablePreferences(context);
        editor.putBoolean(_AUTO_LOGIN, autoLogin);
        return editor.commit();
    }

    public static boolean isAutoLogin(Context context) {
        SharedPreferences preferences = getReadablePreferences(context);
        // Reads false until setAutoLogin has stored a value.
        return preferences.getBoolean(_AUTO_LOGIN, false);
    }
}
