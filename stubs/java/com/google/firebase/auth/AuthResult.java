// Stand-in for com.google.firebase:firebase-auth (AuthResult): the result type of the stand-in's anonymous sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
