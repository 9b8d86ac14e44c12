package com.norribex.pixelcoloring.colorbynumber;

import android.content.Context;

import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

public abstract class AppDatabase extends b.a.b.b.f_2 {
    private static AppDatabase instance;

    private static AppDatabase buildDatabase(Context context) {
        return (AppDatabase) b.a.b.b.e_2.a(context, AppDatabase.class, "pixelcoloring.db").b();
    }

    /**
     * Only the first call builds the database; later calls return the same instance and ignore
     * their context.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding on to an activity.
                    instance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public abstract PictureDao drawDao();
}
