// Stand-in for Firebase Instance ID: there is no Firebase here, so the token is one this stand-in makes
// (a random id) and keeps in the app's preferences, stable per install. Like the real getToken() it
// answers null until a token exists, that is until FirebaseInstanceIdService (or FirebaseMessagingService)
// has been created once in this process and has handed over the app's context.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private static Context sContext;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /** Called by the Firebase service stand-ins with their application context. */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public synchronized String getToken() {
        if (sContext == null) return null;
        SharedPreferences prefs = sContext.getSharedPreferences("firebase_iid_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
