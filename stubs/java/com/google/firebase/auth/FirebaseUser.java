// Stand-in for com.google.firebase:firebase-auth (FirebaseUser): holds the stand-in's anonymous uid.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
