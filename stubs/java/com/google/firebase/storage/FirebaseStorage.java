// Stand-in for com.google.firebase:firebase-storage (FirebaseStorage): parses gs:// URLs into references whose bytes live on the stub server.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** Accepts gs://bucket/path only; no I/O. */
    public StorageReference getReferenceFromUrl(String url) {
        String rest = url != null && url.startsWith("gs://") ? url.substring(5) : "";
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        if (bucket.isEmpty()) {
            throw new IllegalArgumentException("Not a gs://<bucket>/<path> URL: " + url);
        }
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return new StorageReference(bucket, path);
    }
}
