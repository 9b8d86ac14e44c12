package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Storage's FirebaseStorage (Firebase is not served): references to objects
 * of the storage server (StorageServer), reached through the default FirebaseApp. Downloads run
 * on one background thread of its own.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    final FirebaseApp app;
    final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "storage-download");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(FirebaseApp.getInstance());
        }
        return instance;
    }

    /** The root of the default bucket; the server serves a single bucket, so its name only fills the URI. */
    public StorageReference getReference() {
        return new StorageReference(this, "default", "");
    }

    /** A gs://bucket/path URL. The bucket is not part of the object path. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("not a gs:// storage URL: " + url);
        }
        return new StorageReference(this, uri.getAuthority(), uri.getPath());
    }
}
