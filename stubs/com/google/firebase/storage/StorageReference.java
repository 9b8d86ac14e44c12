package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.storage.network.GetNetworkRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Firebase Storage's StorageReference: one object path in a bucket. Downloads are
 * the GET request (GetNetworkRequest) run on the storage's download thread; their results
 * come back through play-services tasks.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = normalize(path);
    }

    private static String normalize(String path) {
        StringBuilder result = new StringBuilder();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                result.append(result.length() == 0 ? "" : "/").append(part);
            }
        }
        return result.toString();
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, bucket, path + "/" + pathString);
    }

    /** Fails when the object is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(final long maxDownloadSizeBytes) {
        final TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        storage.executor.execute(() -> {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                download(out, maxDownloadSizeBytes);
                source.setResult(out.toByteArray());
            } catch (Exception e) {
                // Failures arrive as the thrown exception, an IOException for a missing or
                // oversized object, not the StorageException with an error code that Firebase
                // delivers.
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** The file download task: writes the object to the file. */
    public FileDownloadTask getFile(final File destinationFile) {
        final TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        storage.executor.execute(() -> {
            try (OutputStream out = new FileOutputStream(destinationFile)) {
                download(out, Long.MAX_VALUE);
                source.setResult(new FileDownloadTask.TaskSnapshot());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return new FileDownloadTask(source.getTask());
    }

    /** Opens the object as a stream (the storage image loader reads it); closing it ends the request. */
    public InputStream openStream() throws IOException {
        Uri uri = new Uri.Builder().scheme("gs").authority(bucket).path("/" + path).build();
        return new GetNetworkRequest(uri, storage.app, 0).performRequest().getInputStream();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }

    private void download(OutputStream out, long max) throws IOException {
        try (InputStream in = openStream()) {
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
                if (total > max) {
                    throw new IOException("gs://" + bucket + "/" + path + " is larger than " + max + " bytes");
                }
                out.write(buffer, 0, n);
            }
        }
    }
}
