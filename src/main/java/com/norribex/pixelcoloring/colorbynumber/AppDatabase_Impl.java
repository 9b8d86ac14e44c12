package com.norribex.pixelcoloring.colorbynumber;

import com.norribex.pixelcoloring.colorbynumber.dao.DrawDaoImpl;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * volatile lets the unlocked check in drawDao() see a fully built DAO.
     */
    private volatile PictureDao drawDao;

    @Override
    public PictureDao drawDao() {
        PictureDao pictureDao;
        if (this.drawDao != null) {
            return this.drawDao;
        }
        // The second null check under the lock means two racing callers still share one
        // DrawDaoImpl.
        synchronized (this) {
            if (this.drawDao == null) {
                this.drawDao = new DrawDaoImpl(this);
            }
            pictureDao = this.drawDao;
        }
        return pictureDao;
    }

    @Override
    protected b.a.b.b.d_2 c() {
        // `draw` is the only table the schema below creates.
        return new b.a.b.b.d_2(this, "draw");
    }

    @Override
    protected b.a.b.a.c_2 a(b.a.b.b.a_2 configuration) {
        b.a.b.b.h_2 openHelper = new b.a.b.b.h_2(configuration, new b.a.b.b.h_2.a_2(1) {
            @Override
            public void a(b.a.b.a.b_2 db) {
                // Each column here must also appear in e() with the same type and nullability, or
                // the schema check throws.
                db.b("CREATE TABLE IF NOT EXISTS `draw` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `server_id` INTEGER NOT NULL, `name` TEXT, `progress` BLOB, `item_name` TEXT, `last_update` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `share_file_name` TEXT, `rating` INTEGER NOT NULL, `level_of_difficulty` INTEGER NOT NULL, `pixel_count` INTEGER NOT NULL, `colored_pixel_count` INTEGER NOT NULL, `category` INTEGER NOT NULL, `locked` INTEGER NOT NULL, `hide` INTEGER NOT NULL, `update_number` INTEGER NOT NULL, `unlock_price` INTEGER NOT NULL, `reward_value` INTEGER NOT NULL, `time_in_sec` INTEGER NOT NULL, `time_passed_in_sec` INTEGER NOT NULL, `time_add_in_sec` INTEGER NOT NULL, `exist_time_for_coin` INTEGER NOT NULL, `exist_time_for_ad` INTEGER NOT NULL, `color` INTEGER NOT NULL)");
                db.b("CREATE UNIQUE INDEX `index_draw_server_id` ON `draw` (`server_id`)");
                db.b("CREATE  INDEX `index_draw_name` ON `draw` (`name`)");
                db.b("CREATE  INDEX `index_draw_last_update` ON `draw` (`last_update`)");
                db.b("CREATE  INDEX `index_draw_completed` ON `draw` (`completed`)");
                db.b("CREATE  INDEX `index_draw_category` ON `draw` (`category`)");
                db.b("CREATE  INDEX `index_draw_rating` ON `draw` (`rating`)");
                db.b("CREATE  INDEX `index_draw_update_number` ON `draw` (`update_number`)");
                db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash string passed to the helper below, and it
                // changes with any schema edit.
                db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4f3712733fda46adcb15c25b5e2cb394\")");
            }

            @Override
            public void b(b.a.b.a.b_2 db) {
                // Every saved `draw` row is lost here; nothing is copied out first.
                db.b("DROP TABLE IF EXISTS `draw`");
            }

            @Override
            protected void c(b.a.b.a.b_2 db) {
                // f may be null, and then no entries run.
                if (AppDatabase_Impl.this.f != null) {
                    int size = AppDatabase_Impl.this.f.size();
                    for (int i = 0; i < size; i++) {
                        ((b.a.b.b.f_2.b_2) AppDatabase_Impl.this.f.get(i)).a(db);
                    }
                }
            }

            @Override
            public void d(b.a.b.a.b_2 db) {
                // The field is set first, so it already holds db when a(db) and each entry of f
                // run.
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.a(db);
                if (AppDatabase_Impl.this.f != null) {
                    int size = AppDatabase_Impl.this.f.size();
                    for (int i = 0; i < size; i++) {
                        ((b.a.b.b.f_2.b_2) AppDatabase_Impl.this.f.get(i)).b(db);
                    }
                }
            }

            @Override
            protected void e(b.a.b.a.b_2 db) {
                // Compare the schema found on disk with the expected `draw` table
                HashMap<String, b.a.b.b.l.b_2.a_2> columns = new HashMap<>(24);
                // There are 24 entries, one per column in the CREATE statement. The third argument
                // is true exactly for the NOT NULL columns. Only _id, the primary key, gets 1.
                columns.put("_id", new b.a.b.b.l.b_2.a_2("_id", "INTEGER", false, 1));
                columns.put("server_id", new b.a.b.b.l.b_2.a_2("server_id", "INTEGER", true, 0));
                columns.put("name", new b.a.b.b.l.b_2.a_2("name", "TEXT", false, 0));
                columns.put("progress", new b.a.b.b.l.b_2.a_2("progress", "BLOB", false, 0));
                columns.put("item_name", new b.a.b.b.l.b_2.a_2("item_name", "TEXT", false, 0));
                columns.put("last_update", new b.a.b.b.l.b_2.a_2("last_update", "INTEGER", true, 0));
                columns.put("completed", new b.a.b.b.l.b_2.a_2("completed", "INTEGER", true, 0));
                columns.put("share_file_name", new b.a.b.b.l.b_2.a_2("share_file_name", "TEXT", false, 0));
                columns.put("rating", new b.a.b.b.l.b_2.a_2("rating", "INTEGER", true, 0));
                columns.put("level_of_difficulty", new b.a.b.b.l.b_2.a_2("level_of_difficulty", "INTEGER", true, 0));
                columns.put("pixel_count", new b.a.b.b.l.b_2.a_2("pixel_count", "INTEGER", true, 0));
                columns.put("colored_pixel_count", new b.a.b.b.l.b_2.a_2("colored_pixel_count", "INTEGER", true, 0));
                columns.put("category", new b.a.b.b.l.b_2.a_2("category", "INTEGER", true, 0));
                columns.put("locked", new b.a.b.b.l.b_2.a_2("locked", "INTEGER", true, 0));
                columns.put("hide", new b.a.b.b.l.b_2.a_2("hide", "INTEGER", true, 0));
                columns.put("update_number", new b.a.b.b.l.b_2.a_2("update_number", "INTEGER", true, 0));
                columns.put("unlock_price", new b.a.b.b.l.b_2.a_2("unlock_price", "INTEGER", true, 0));
                columns.put("reward_value", new b.a.b.b.l.b_2.a_2("reward_value", "INTEGER", true, 0));
                columns.put("time_in_sec", new b.a.b.b.l.b_2.a_2("time_in_sec", "INTEGER", true, 0));
                columns.put("time_passed_in_sec", new b.a.b.b.l.b_2.a_2("time_passed_in_sec", "INTEGER", true, 0));
                columns.put("time_add_in_sec", new b.a.b.b.l.b_2.a_2("time_add_in_sec", "INTEGER", true, 0));
                columns.put("exist_time_for_coin", new b.a.b.b.l.b_2.a_2("exist_time_for_coin", "INTEGER", true, 0));
                columns.put("exist_time_for_ad", new b.a.b.b.l.b_2.a_2("exist_time_for_ad", "INTEGER", true, 0));
                columns.put("color", new b.a.b.b.l.b_2.a_2("color", "INTEGER", true, 0));
                HashSet<b.a.b.b.l.b_2.b_3> foreignKeys = new HashSet<>(0);
                // There are seven entries, one per CREATE INDEX above. Only index_draw_server_id
                // is marked unique, matching its UNIQUE index.
                HashSet<b.a.b.b.l.b_2.d_2> indices = new HashSet<>(7);
                indices.add(new b.a.b.b.l.b_2.d_2("index_draw_server_id", true, Arrays.asList("server_id")));
                indices.add(new b.a.b.b.l.b_2.d_2("index_draw_name", false, Arrays.asList("name")));
                indices.add(new b.a.b.b.l.b_2.d_2("index_draw_last_update", false, Arrays.asList("last_update")));
                indices.add(new b.a.b.b.l.b_2.d_2("index_draw_completed", false, Arrays.asList("completed")));
                indices.add(new b.a.b.b.l.b_2.d_2("index_draw_category", false, Arrays.asList("category")));
                indices.add(new b.a.b.b.l.b_2.d_2("index_draw_rating", false, Arrays.asList("rating")));
                indices.add(new b.a.b.b.l.b_2.d_2("index_draw_update_number", false, Arrays.asList("update_number")));
                b.a.b.b.l.b_2 expected = new b.a.b.b.l.b_2("draw", columns, foreignKeys, indices);
                b.a.b.b.l.b_2 found = b.a.b.b.l.b_2.a(db, "draw");
                // Any difference in columns, foreign keys or indices fails here, not only a
                // missing table.
                if (expected.equals(found)) {
                    return;
                }
                // The message prints both schemas so the differing column or index can be found.
                throw new IllegalStateException("Migration didn't properly handle draw(com.norribex.pixelcoloring.colorbynumber.domain.Draw).\n Expected:\n" + expected + "\n Found:\n" + found);
            }
        }, "4f3712733fda46adcb15c25b5e2cb394", "497df67ac66734592991a82dd9ab2b99");
        b.a.b.a.c_2.b_2.a_2 configBuilder = b.a.b.a.c_2.b_2.a(configuration.b);
        configBuilder.a(configuration.c);
        configBuilder.a(openHelper);
        return configuration.a.a(configBuilder.a());
    }
}
