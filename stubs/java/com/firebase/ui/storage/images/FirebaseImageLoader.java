// Stand-in for com.firebaseui:firebase-ui-storage (FirebaseImageLoader, FirebaseImageLoader.Factory): a Glide loader that GETs StorageReference bytes from the stub server's /storage.
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import stub.StubEnv;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(reference.toString()), new StorageFetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {

        public Factory() {
        }

        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class StorageFetcher implements DataFetcher<InputStream> {

        private final StorageReference reference;
        private volatile HttpURLConnection connection;
        private InputStream stream;

        StorageFetcher(StorageReference reference) {
            this.reference = reference;
        }

        /** Runs on Glide's thread. */
        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            // Unlike the library, which starts a Storage stream task and answers from that task's
            // listeners, this blocks Glide's thread on an HTTP GET to the stub server and reports
            // any status other than 200 as an IOException.
            try {
                String url = StubEnv.storageUrl(reference.getBucket(), reference.getPath().substring(1));
                connection = StubEnv.open(url);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onLoadFailed(new IOException("HTTP " + code + " for " + reference));
                    return;
                }
                stream = connection.getInputStream();
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // Nothing left to do with a stream that will not close.
            }
            cancel();
        }

        @Override
        public void cancel() {
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
