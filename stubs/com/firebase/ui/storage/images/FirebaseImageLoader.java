package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Stand-in for FirebaseUI's storage image loader, FirebaseImageLoader (not served): a Glide
 * ModelLoader that opens a StorageReference as an InputStream through the storage stand-in.
 */
public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

    /** The factory that a Glide module registers. */
    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader();
        }

        @Override
        public void teardown() {
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(StorageReference reference, int width, int height, Options options) {
        return new LoadData<>(new ReferenceKey(reference), new StreamFetcher(reference));
    }

    @Override
    public boolean handles(StorageReference reference) {
        return true;
    }

    /** The reference's gs:// address is the cache key. */
    private static class ReferenceKey implements Key {
        private final String address;

        ReferenceKey(StorageReference reference) {
            this.address = reference.toString();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest digest) {
            digest.update(address.getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ReferenceKey && ((ReferenceKey) o).address.equals(address);
        }

        @Override
        public int hashCode() {
            return address.hashCode();
        }
    }

    private static class StreamFetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;
        private InputStream stream;

        StreamFetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                stream = reference.openStream();
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // nothing more to release
                }
            }
        }

        /**
         * Does nothing here, so a load that Glide cancels still opens and delivers its stream;
         * FirebaseUI's fetcher cancels its download task.
         */
        @Override
        public void cancel() {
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
