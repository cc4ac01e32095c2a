// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: Google's token service
// cannot be reached, so the registration token is one made for this install, kept in the app's
// preferences file "com.google.firebase.messaging".
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    private final SharedPreferences preferences;
    private boolean autoInitEnabled;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
        preferences = app.getApplicationContext().getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }

    /** The default FirebaseApp's instance; throws IllegalStateException when Firebase is not initialised. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    /** The registration token of this install. */
    public Task<String> getToken() {
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
