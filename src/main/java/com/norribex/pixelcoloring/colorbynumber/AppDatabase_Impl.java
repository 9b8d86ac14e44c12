/*
 * Implements AppDatabase on Room's base classes for a single `draw` table. createOpenHelper gives
 * Room a delegate that creates, drops and checks the table and its seven indexes, and that passes
 * create and open events on to registered callbacks. drawDao builds one DrawDaoImpl per database
 * object on first call. clearAllTables empties `draw` inside a transaction, and
 * createInvalidationTracker limits change tracking to that one table.
 */
package com.norribex.pixelcoloring.colorbynumber;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.norribex.pixelcoloring.colorbynumber.dao.DrawDaoImpl;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * This field caches the DAO. It is volatile so that the unlocked read in drawDao sees a fully
     * built instance.
     */
    private volatile PictureDao drawDao;

    @Override
    public PictureDao drawDao() {
        PictureDao pictureDao;
        // This is a fast path with no lock once the DAO exists. The second null check inside the
        // lock stops two racing threads from each building a DrawDaoImpl.
        if (this.drawDao != null) {
            return this.drawDao;
        }
        synchronized (this) {
            if (this.drawDao == null) {
                this.drawDao = new DrawDaoImpl(this);
            }
            pictureDao = this.drawDao;
        }
        return pictureDao;
    }

    @Override
    public void clearAllTables() {
        // Room throws here when this is called on the main thread, unless main-thread queries were
        // allowed.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE runs inside a Room transaction. If execSQL throws before
            // setTransactionSuccessful, endTransaction in the finally block rolls the work back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `draw`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only `draw` is tracked, so invalidation observers hear about changes to that table
        // alone.
        return new InvalidationTracker(this, "draw");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 1 is the schema version. RoomOpenHelper calls createAllTables for
        // a new file, validateMigration after a migration, and onOpen on every open.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Each column here must also appear in validateMigration() with the same type and nullability, or
                // the schema check throws.
                db.execSQL("CREATE TABLE IF NOT EXISTS `draw` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_id` INTEGER NOT NULL, `name` TEXT, `progress` BLOB, `item_name` TEXT, `last_update` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `share_file_name` TEXT, `rating` INTEGER NOT NULL, `level_of_difficulty` INTEGER NOT NULL, `pixel_count` INTEGER NOT NULL, `colored_pixel_count` INTEGER NOT NULL, `category` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `hide` INTEGER NOT NULL, `update_number` INTEGER NOT NULL, `unlock_price` INTEGER NOT NULL, `reward_value` INTEGER NOT NULL, `time_in_sec` INTEGER NOT NULL, `time_passed_in_sec` INTEGER NOT NULL, `time_add_in_sec` INTEGER NOT NULL, `exist_time_for_coin` INTEGER NOT NULL, `exist_time_for_ad` INTEGER NOT NULL, `color` INTEGER NOT NULL)");
                // server_id is unique, so under SQLite's default conflict handling a second row
                // with an existing server_id makes the insert fail.
                db.execSQL("CREATE UNIQUE INDEX `index_draw_server_id` ON `draw` (`server_id`)");
                // The double space is valid SQL. These non-unique indexes cover lookups and sorts
                // by name, last update, completion, category, rating and update number.
                db.execSQL("CREATE  INDEX `index_draw_name` ON `draw` (`name`)");
                db.execSQL("CREATE  INDEX `index_draw_last_update` ON `draw` (`last_update`)");
                db.execSQL("CREATE  INDEX `index_draw_completed` ON `draw` (`completed`)");
                db.execSQL("CREATE  INDEX `index_draw_category` ON `draw` (`category`)");
                db.execSQL("CREATE  INDEX `index_draw_rating` ON `draw` (`rating`)");
                db.execSQL("CREATE  INDEX `index_draw_update_number` ON `draw` (`update_number`)");
                // room_master_table keeps the schema identity so that later opens can compare it
                // with the identity the helper was built with.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4f3712733fda46adcb15c25b5e2cb394\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only `draw` is dropped; room_master_table stays in place.
                db.execSQL("DROP TABLE IF EXISTS `draw`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks may be null, and then no entries run.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        // Each registered callback gets onCreate only for a newly created file,
                        // and it runs after createAllTables has built the schema.
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The field is set first, so it already holds db when internalInitInvalidationTracker(db) and each entry of mCallbacks
                // run.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Compare the schema found on disk with the expected `draw` table
                HashMap<String, TableInfo.Column> columns = new HashMap<>(24);
                // The Column arguments are name, SQL type, NOT NULL flag and primary-key position.
                // _id is the only key column, at position 1, and it counts as nullable because its
                // CREATE statement declares no NOT NULL.
                columns.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1));
                columns.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0));
                columns.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                columns.put("progress", new TableInfo.Column("progress", "BLOB", false, 0));
                columns.put("item_name", new TableInfo.Column("item_name", "TEXT", false, 0));
                columns.put("last_update", new TableInfo.Column("last_update", "INTEGER", true, 0));
                columns.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0));
                columns.put("share_file_name", new TableInfo.Column("share_file_name", "TEXT", false, 0));
                columns.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0));
                columns.put("level_of_difficulty", new TableInfo.Column("level_of_difficulty", "INTEGER", true, 0));
                columns.put("pixel_count", new TableInfo.Column("pixel_count", "INTEGER", true, 0));
                columns.put("colored_pixel_count", new TableInfo.Column("colored_pixel_count", "INTEGER", true, 0));
                columns.put("category", new TableInfo.Column("category", "INTEGER", true, 0));
                columns.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
                columns.put("hide", new TableInfo.Column("hide", "INTEGER", true, 0));
                columns.put("update_number", new TableInfo.Column("update_number", "INTEGER", true, 0));
                columns.put("unlock_price", new TableInfo.Column("unlock_price", "INTEGER", true, 0));
                columns.put("reward_value", new TableInfo.Column("reward_value", "INTEGER", true, 0));
                columns.put("time_in_sec", new TableInfo.Column("time_in_sec", "INTEGER", true, 0));
                columns.put("time_passed_in_sec", new TableInfo.Column("time_passed_in_sec", "INTEGER", true, 0));
                columns.put("time_add_in_sec", new TableInfo.Column("time_add_in_sec", "INTEGER", true, 0));
                columns.put("exist_time_for_coin", new TableInfo.Column("exist_time_for_coin", "INTEGER", true, 0));
                columns.put("exist_time_for_ad", new TableInfo.Column("exist_time_for_ad", "INTEGER", true, 0));
                columns.put("color", new TableInfo.Column("color", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                // The seven index entries mirror the CREATE INDEX statements, and only
                // index_draw_server_id is unique.
                HashSet<TableInfo.Index> indices = new HashSet<>(7);
                indices.add(new TableInfo.Index("index_draw_server_id", true, Arrays.asList("server_id")));
                indices.add(new TableInfo.Index("index_draw_name", false, Arrays.asList("name")));
                indices.add(new TableInfo.Index("index_draw_last_update", false, Arrays.asList("last_update")));
                indices.add(new TableInfo.Index("index_draw_completed", false, Arrays.asList("completed")));
                indices.add(new TableInfo.Index("index_draw_category", false, Arrays.asList("category")));
                indices.add(new TableInfo.Index("index_draw_rating", false, Arrays.asList("rating")));
                indices.add(new TableInfo.Index("index_draw_update_number", false, Arrays.asList("update_number")));
                TableInfo expected = new TableInfo("draw", columns, foreignKeys, indices);
                // This reads the live table's columns, foreign keys and indexes from the opened
                // database for comparison.
                TableInfo found = TableInfo.read(db, "draw");
                // Any difference, such as an extra column, a changed type or changed nullability,
                // makes the open fail, and the message shows both schemas.
                if (expected.equals(found)) {
                    return;
                }
                throw new IllegalStateException("Migration didn't properly handle draw(com.norribex.pixelcoloring.colorbynumber.domain.Draw).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "4f3712733fda46adcb15c25b5e2cb394", "497df67ac66734592991a82dd9ab2b99");
        // The delegate-backed RoomOpenHelper becomes the SQLite callback, so the factory's helper
        // sends create, upgrade and open events through it. The file name comes from the Room
        // configuration.
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        configBuilder.name(configuration.name);
        configBuilder.callback(openHelper);
        return configuration.sqliteOpenHelperFactory.create(configBuilder.build());
    }
}
