// Stand-in for com.google.firebase:firebase-storage (StorageReference): an immutable bucket and path whose bytes are PUT to the stub server's /storage.
package com.google.firebase.storage;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /** Extra, used by the image loader. */
    public String getBucket() {
        return bucket;
    }

    /** Extra, used by the image loader: the path with a leading slash. */
    public String getPath() {
        return "/" + path;
    }

    /** Starts the upload at once. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference
                && bucket.equals(((StorageReference) other).bucket)
                && path.equals(((StorageReference) other).path);
    }

    @Override
    public int hashCode() {
        return 31 * bucket.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
