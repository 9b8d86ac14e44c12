package com.google.firebase;

/**
 * Stand-in for Firebase App's FirebaseApp (Firebase is not served): the default app, which here
 * only knows where the storage server is. The address is the setting storage.url (a system
 * property such as http://host:port), read at each request.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp getInstance() {
        // Created on first use here; Firebase's getInstance throws IllegalStateException until the
        // default app is initialized.
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }

    public String getStorageUrl() {
        String url = System.getProperty("storage.url");
        if (url == null) {
            throw new IllegalStateException("storage.url is not set: start StorageServer and set it");
        }
        return url;
    }
}
