// Stand-in for com.google.firebase:firebase-common (FirebaseInitProvider): hands the application context to stub.StubEnv instead of starting Firebase.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import stub.StubEnv;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Only hands the application context to StubEnv; unlike the real provider, no FirebaseApp
        // is initialized.
        StubEnv.attach(getContext().getApplicationContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
