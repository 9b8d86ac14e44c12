package androidx.work.impl;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.work.WorkManager;

/**
 * Stand-in for WorkManager 1.0's initializer: a content provider that the manifest declares, so
 * it is created when the app starts, before Application.onCreate; it initializes WorkManager with
 * the application context. It serves no content.
 */
public class WorkManagerInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Passes no Configuration, unlike WorkManager 1.0's initializer, which passes a default
        // one.
        WorkManager.initialize(getContext());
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
