/*
 * Holds one process-wide Room database stored in pixelcoloring.db and exposes its picture DAO.
 * getInstance builds the database lazily on first use.
 */
package com.norribex.pixelcoloring.colorbynumber;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    private static AppDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, "pixelcoloring.db").build();
    }

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Passing the application context keeps the shared instance from holding on to
                    // the caller's Activity or other short-lived context.
                    instance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public abstract PictureDao drawDao();
}
