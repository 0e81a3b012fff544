// Stand-in for com.google.firebase:firebase-installations (FirebaseInstallations): one random URL-safe FID per install, kept in the stand-in preferences.
package com.google.firebase.installations;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;


import stub.StubEnv;

public class FirebaseInstallations {

    private static final String FID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";

    private static FirebaseInstallations instance;

    private final Context context;

    private FirebaseInstallations(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstallations getInstance() {
        Context context = StubEnv.context();
        if (instance == null || instance.context != context) {
            instance = new FirebaseInstallations(context);
        }
        return instance;
    }

    /** 22 characters, the first one of c-f, made once per install. */
    public synchronized Task<String> getId() {
        String fid = StubEnv.prefs().getString("fid", null);
        if (fid == null) {
            fid = StubEnv.random("cdef", 1) + StubEnv.random(FID_CHARS, 21);
            StubEnv.prefs().edit().putString("fid", fid).apply();
        }
        return Tasks.forResult(fid);
    }
}
