// Stand-in for com.google.firebase:firebase-auth (FirebaseAuth): anonymous sign-in with a random uid kept in the stand-in preferences, no server.
package com.google.firebase.auth;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;


import stub.StubEnv;

public class FirebaseAuth {

    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth instance;

    private final Context context;

    private FirebaseAuth(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAuth getInstance() {
        Context context = StubEnv.context();
        if (instance == null || instance.context != context) {
            instance = new FirebaseAuth(context);
        }
        return instance;
    }

    /** The first sign-in of an install makes the uid; later ones give the same user. */
    public synchronized Task<AuthResult> signInAnonymously() {
        String uid = StubEnv.prefs().getString("auth_uid", null);
        if (uid == null) {
            uid = StubEnv.random(UID_CHARS, 28);
            StubEnv.prefs().edit().putString("auth_uid", uid).apply();
        }
        FirebaseUser user = new FirebaseUser(uid);
        return Tasks.forResult(() -> user);
    }

    public FirebaseUser getCurrentUser() {
        String uid = StubEnv.prefs().getString("auth_uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }
}
