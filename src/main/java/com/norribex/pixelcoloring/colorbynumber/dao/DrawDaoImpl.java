/*
 * Maps Picture objects to and from rows of the Draw table through a Room RoomDatabase, with each
 * column held in one Picture field. Writes go through adapters and a shared statement that are
 * built in the constructor and reused on later calls. The update, insertAll and unlock methods
 * each wrap their single write in a transaction. Reads either run once on the calling thread and
 * return a list or an int, or return LiveData whose ComputableLiveData re-runs one bound query
 * whenever the invalidation tracker reports a write to Draw. Every read that yields Pictures
 * decodes rows column by column in the same way, so renaming a column means changing the SQL
 * strings, the index lookups and the bind code together.
 */
package com.norribex.pixelcoloring.colorbynumber.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * All four fields are final and set once in the constructor. The adapters and the shared statement
 * keep their compiled SQL and reuse it across calls, so one instance can hold them for its whole
 * life.
 */
public class DrawDaoImpl implements PictureDao {
   /**
    * Source of every query and transaction here, and of the invalidation tracker that the live
    * queries register with.
    */
   private final RoomDatabase database;
   /**
    * Used only by insertAll. A row whose key clashes is overwritten rather than making the insert
    * fail.
    */
   private final EntityInsertionAdapter<Picture> insertOrReplaceAdapter;
   /**
    * Used only by update. It matches the target row by the Picture's _id.
    */
   private final EntityDeletionOrUpdateAdapter<Picture> updateAdapter;
   /**
    * Used only by unlock. Each acquire() there is paired with a release() in a finally block, so
    * the statement goes back for reuse.
    */
   private final SharedSQLiteStatement resetLockAndHideStatement;

   /**
    * Builds the writers against the given database. No SQL runs here; each adapter supplies its
    * SQL text through createQuery().
    */
   public DrawDaoImpl(RoomDatabase database) {
      this.database = database;
      // insert-or-abort adapter, created but never kept
      new EntityInsertionAdapter<Picture>(database) {
         @Override
         public String createQuery() {
            // OR ABORT makes a key or constraint conflict fail this statement and undo its
            // changes. This differs from the REPLACE form used by insertOrReplaceAdapter.
            return "INSERT OR ABORT INTO `draw`(`_id`,`server_id`,`name`,`progress`,`item_name`,`last_update`,`completed`,`share_file_name`,`rating`,`level_of_difficulty`,`pixel_count`,`colored_pixel_count`,`category`,`locked`,`hide`,`update_number`,`unlock_price`,`reward_value`,`time_in_sec`,`time_passed_in_sec`,`time_add_in_sec`,`exist_time_for_coin`,`exist_time_for_ad`,`color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Picture picture) {
            // Placeholders are filled in the column order of the query text, one index per column,
            // using the same mapping as the two adapters below.
            if (picture.id == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, picture.id.longValue());
            }

            statement.bindLong(2, picture.number);
            if (picture.title == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, picture.title);
            }

            if (picture.pixels == null) {
               statement.bindNull(4);
            } else {
               statement.bindBlob(4, picture.pixels);
            }

            if (picture.description == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, picture.description);
            }

            statement.bindLong(6, picture.updatedAt);
            statement.bindLong(7, picture.completed ? 1 : 0);
            if (picture.shareFileName == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, picture.shareFileName);
            }

            statement.bindLong(9, picture.rating);
            statement.bindLong(10, picture.difficulty);
            statement.bindLong(11, picture.pixelCount);
            statement.bindLong(12, picture.coloredPixelCount);
            statement.bindLong(13, picture.category);
            statement.bindLong(14, picture.locked ? 1 : 0);
            statement.bindLong(15, picture.hidden ? 1 : 0);
            statement.bindLong(16, picture.updateNumber);
            statement.bindLong(17, picture.unlockPrice);
            statement.bindLong(18, picture.rewardValue);
            statement.bindLong(19, picture.timeLimitSeconds);
            statement.bindLong(20, picture.elapsedSeconds);
            statement.bindLong(21, picture.extraSeconds);
            statement.bindLong(22, picture.timeForCoinAvailable ? 1 : 0);
            statement.bindLong(23, picture.timeForAdAvailable ? 1 : 0);
            statement.bindLong(24, picture.color);
         }
      };
      // Assigned to the field that insertAll uses. Its bind order must match the column list in
      // createQuery() exactly.
      this.insertOrReplaceAdapter = new EntityInsertionAdapter<Picture>(database) {
         @Override
         public String createQuery() {
            // INSERT OR REPLACE deletes any existing row that clashes on a unique key such as _id
            // and then writes the new one. Re-inserting a known picture therefore overwrites it
            // instead of failing.
            return "INSERT OR REPLACE INTO `draw`(`_id`,`server_id`,`name`,`progress`,`item_name`,`last_update`,`completed`,`share_file_name`,`rating`,`level_of_difficulty`,`pixel_count`,`colored_pixel_count`,`category`,`locked`,`hide`,`update_number`,`unlock_price`,`reward_value`,`time_in_sec`,`time_passed_in_sec`,`time_add_in_sec`,`exist_time_for_coin`,`exist_time_for_ad`,`color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Index n binds the nth column named in the query. Moving a column in the SQL means
         // renumbering every bind after it, and every read that uses the same layout.
         @Override
         public void bind(SupportSQLiteStatement statement, Picture picture) {
            // _id is a boxed Long, so a Picture may carry null here. In that case SQL NULL is
            // bound instead of a number.
            if (picture.id == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, picture.id.longValue());
            }

            // The primitive number field fills server_id and is always bound as a number.
            statement.bindLong(2, picture.number);
            // The nullable text and blob fields are checked one at a time, so a null in title,
            // pixels, description or shareFileName reaches its column as SQL NULL through
            // bindNull.
            if (picture.title == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, picture.title);
            }

            // The pixels byte array is stored as the progress blob.
            if (picture.pixels == null) {
               statement.bindNull(4);
            } else {
               statement.bindBlob(4, picture.pixels);
            }

            // The description field is stored in the item_name column.
            if (picture.description == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, picture.description);
            }

            // updatedAt fills last_update.
            statement.bindLong(6, picture.updatedAt);
            // Booleans are stored as 1 or 0. The readers below turn any nonzero value back into
            // true.
            statement.bindLong(7, picture.completed ? 1 : 0);
            if (picture.shareFileName == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, picture.shareFileName);
            }

            // rating, difficulty, pixelCount, coloredPixelCount and category fill positions 9 to
            // 13. difficulty goes to level_of_difficulty.
            statement.bindLong(9, picture.rating);
            statement.bindLong(10, picture.difficulty);
            statement.bindLong(11, picture.pixelCount);
            statement.bindLong(12, picture.coloredPixelCount);
            statement.bindLong(13, picture.category);
            statement.bindLong(14, picture.locked ? 1 : 0);
            // hidden fills the hide column, which the shared unlock statement also resets.
            statement.bindLong(15, picture.hidden ? 1 : 0);
            statement.bindLong(16, picture.updateNumber);
            statement.bindLong(17, picture.unlockPrice);
            statement.bindLong(18, picture.rewardValue);
            // timeLimitSeconds, elapsedSeconds and extraSeconds fill time_in_sec,
            // time_passed_in_sec and time_add_in_sec, in that order.
            statement.bindLong(19, picture.timeLimitSeconds);
            statement.bindLong(20, picture.elapsedSeconds);
            statement.bindLong(21, picture.extraSeconds);
            // The two availability flags fill exist_time_for_coin and exist_time_for_ad, as 1 or
            // 0.
            statement.bindLong(22, picture.timeForCoinAvailable ? 1 : 0);
            statement.bindLong(23, picture.timeForAdAvailable ? 1 : 0);
            statement.bindLong(24, picture.color);
         }
      };
      // Assigned to the field that update uses. Its bind has one more position than the insert
      // adapters, for the key in the WHERE clause.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<Picture>(database) {
         @Override
         public String createQuery() {
            // Every column, including _id, is rewritten from the Picture. The trailing placeholder
            // selects the row by _id. OR ABORT turns a constraint failure into an error for this
            // statement.
            return "UPDATE OR ABORT `draw` SET `_id` = ?,`server_id` = ?,`name` = ?,`progress` = ?,`item_name` = ?,`last_update` = ?,`completed` = ?,`share_file_name` = ?,`rating` = ?,`level_of_difficulty` = ?,`pixel_count` = ?,`colored_pixel_count` = ?,`category` = ?,`locked` = ?,`hide` = ?,`update_number` = ?,`unlock_price` = ?,`reward_value` = ?,`time_in_sec` = ?,`time_passed_in_sec` = ?,`time_add_in_sec` = ?,`exist_time_for_coin` = ?,`exist_time_for_ad` = ?,`color` = ? WHERE `_id` = ?";
         }

         // Positions 1 to 24 repeat the insert mapping column for column. Position 25 is the WHERE
         // key.
         @Override
         public void bind(SupportSQLiteStatement statement, Picture picture) {
            if (picture.id == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, picture.id.longValue());
            }

            statement.bindLong(2, picture.number);
            if (picture.title == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, picture.title);
            }

            if (picture.pixels == null) {
               statement.bindNull(4);
            } else {
               statement.bindBlob(4, picture.pixels);
            }

            if (picture.description == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, picture.description);
            }

            statement.bindLong(6, picture.updatedAt);
            statement.bindLong(7, picture.completed ? 1 : 0);
            if (picture.shareFileName == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, picture.shareFileName);
            }

            statement.bindLong(9, picture.rating);
            statement.bindLong(10, picture.difficulty);
            statement.bindLong(11, picture.pixelCount);
            statement.bindLong(12, picture.coloredPixelCount);
            statement.bindLong(13, picture.category);
            statement.bindLong(14, picture.locked ? 1 : 0);
            statement.bindLong(15, picture.hidden ? 1 : 0);
            statement.bindLong(16, picture.updateNumber);
            statement.bindLong(17, picture.unlockPrice);
            statement.bindLong(18, picture.rewardValue);
            statement.bindLong(19, picture.timeLimitSeconds);
            statement.bindLong(20, picture.elapsedSeconds);
            statement.bindLong(21, picture.extraSeconds);
            statement.bindLong(22, picture.timeForCoinAvailable ? 1 : 0);
            statement.bindLong(23, picture.timeForAdAvailable ? 1 : 0);
            statement.bindLong(24, picture.color);
            // The id is bound a second time, for the WHERE clause. A null id binds NULL, and _id =
            // NULL is never true in SQL, so no row is changed.
            if (picture.id == null) {
               statement.bindNull(25);
            } else {
               statement.bindLong(25, picture.id.longValue());
            }

         }
      };
      // Assigned to the field that unlock uses. The one compiled statement is handed out by
      // acquire() and must come back through release().
      this.resetLockAndHideStatement = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Clears both the locked flag and the hide flag of one row in a single statement. The
            // only placeholder is the _id; an id with no row changes nothing.
            return "UPDATE Draw SET locked = 0, hide = 0 WHERE _id = ?";
         }
      };
   }

   /**
    * Returns LiveData that holds the first row whose name equals the argument, or null when none
    * matches. The query is bound once here and reused for every recompute.
    */
   @Override
   public LiveData<Picture> getByName(String name) {
      // Acquired with one argument slot. This same RoomSQLiteQuery object backs the returned
      // LiveData for its whole life.
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw WHERE name = ?", 1);
      // A null name binds NULL. Because name = NULL never matches, the LiveData then carries null.
      if (name == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, name);
      }

      // ComputableLiveData runs compute() on a background executor while the LiveData is active,
      // and again after each invalidate(). Each result is posted to the LiveData returned by
      // getLiveData().
      return new ComputableLiveData<Picture>() {
         // Kept in a field because the tracker holds observers only weakly. This reference keeps
         // the observer reachable for as long as the ComputableLiveData exists.
         private InvalidationTracker.Observer observer;

         // The query goes back to RoomSQLiteQuery's pool only when this object is
         // garbage-collected. compute() re-runs it after every invalidation, so it has to stay
         // bound until then.
         @Override
         protected void finalize() {
            statement.release();
         }

         @Override
         protected Picture compute() {
            // Registration happens on the first compute() only, so later recomputes never add a
            // second observer.
            if (this.observer == null) {
               // Watches the Draw table. A write to it through Room calls invalidate(), which
               // schedules another compute() and posts a fresh result.
               this.observer = new InvalidationTracker.Observer("Draw") {
                  @Override
                  public void onInvalidated(Set<String> tables) {
                     invalidate();
                  }
               };
               DrawDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
            }

            // The cursor is closed in the finally block even when a column lookup or a read
            // throws.
            Cursor cursor = DrawDaoImpl.this.database.query(statement);
            Picture result;
            try {
               // Column positions are looked up by name on each compute. getColumnIndexOrThrow
               // throws IllegalArgumentException if a column is absent from the result.
               int idIndex = cursor.getColumnIndexOrThrow("_id");
               int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int progressIndex = cursor.getColumnIndexOrThrow("progress");
               int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
               int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
               int completedIndex = cursor.getColumnIndexOrThrow("completed");
               int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
               int ratingIndex = cursor.getColumnIndexOrThrow("rating");
               int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
               int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
               int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
               int categoryIndex = cursor.getColumnIndexOrThrow("category");
               int lockedIndex = cursor.getColumnIndexOrThrow("locked");
               int hideIndex = cursor.getColumnIndexOrThrow("hide");
               int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
               int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
               int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
               int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
               int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
               int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
               int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
               int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
               int colorIndex = cursor.getColumnIndexOrThrow("color");
               // Only the first row is read. If several rows share the name, the query has no
               // ORDER BY, so which of them comes first is not fixed.
               if (cursor.moveToFirst()) {
                  // _id is the only column read with an isNull check, which keeps a null apart
                  // from 0 in the boxed Long.
                  Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                  long serverId = cursor.getLong(serverIdIndex);
                  String pictureName = cursor.getString(nameIndex);
                  byte[] progress = cursor.getBlob(progressIndex);
                  String itemName = cursor.getString(itemNameIndex);
                  long lastUpdate = cursor.getLong(lastUpdateIndex);
                  // Any nonzero stored value counts as true. For example, both 1 and 2 read as
                  // completed.
                  boolean completed = cursor.getInt(completedIndex) != 0;
                  String shareFileName = cursor.getString(shareFileNameIndex);
                  int rating = cursor.getInt(ratingIndex);
                  int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
                  int pixelCount = cursor.getInt(pixelCountIndex);
                  int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
                  int category = cursor.getInt(categoryIndex);
                  boolean locked = cursor.getInt(lockedIndex) != 0;
                  boolean hide = cursor.getInt(hideIndex) != 0;
                  int updateNumber = cursor.getInt(updateNumberIndex);
                  int unlockPrice = cursor.getInt(unlockPriceIndex);
                  int rewardValue = cursor.getInt(rewardValueIndex);
                  int timeInSec = cursor.getInt(timeInSecIndex);
                  // time_passed_in_sec is the only time column read with getLong. The other time
                  // columns use getInt.
                  long timePassedInSec = cursor.getLong(timePassedInSecIndex);
                  int timeAddInSec = cursor.getInt(timeAddInSecIndex);
                  boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
                  boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
                  int color = cursor.getInt(colorIndex);
                  // The constructor takes item_name before progress, which reverses their column
                  // order. Keep this argument order if the constructor or the columns change.
                  result = new Picture(id, serverId, pictureName, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color);
               } else {
                  // With no matching row the result is null, and the LiveData passes that null on
                  // to its observers.
                  result = null;
               }
            } finally {
               cursor.close();
            }

            return result;
         }
      }.getLiveData();
   }

   /**
    * Rewrites the row whose _id equals picture.id with all of the Picture's fields.
    */
   @Override
   public void update(Picture picture) {
      // The write sits between beginTransaction() and endTransaction(). setTransactionSuccessful() is reached only if the adapter call returns
      // without throwing, and endTransaction() runs in finally on every path. An exception therefore skips setTransactionSuccessful()
      // but still reaches endTransaction().
      this.database.beginTransaction();

      try {
         // handle() binds the Picture through updateAdapter and runs the UPDATE. Its count of
         // changed rows is dropped here, so update returns the same way whether or not a row
         // matched.
         this.updateAdapter.handle(picture);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   /**
    * Writes each Picture in list order with INSERT OR REPLACE.
    */
   @Override
   public void insertAll(List<Picture> pictures) {
      // The whole list is written inside one beginTransaction()/setTransactionSuccessful()/endTransaction() bracket. If any element throws, setTransactionSuccessful() is
      // skipped for the whole batch, not only for the failing element.
      this.database.beginTransaction();

      try {
         // The adapter binds and executes one reused statement per element. Within a batch, a
         // later element with the same _id replaces an earlier one. An empty list writes nothing,
         // and its empty transaction is still marked successful.
         this.insertOrReplaceAdapter.insert(pictures);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   /**
    * Reads, on the calling thread, at most limit pictures that are not completed and have no
    * colored pixels, with the highest _id first.
    */
   @Override
   public List<Picture> getUnstarted(int limit) {
      // The bound limit caps the row count. A limit of 0 yields an empty list, and SQLite treats a
      // negative limit as no limit at all. For example, with rows 3, 7 and 9 matching and limit 2,
      // the result is 9 then 7.
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(" SELECT *  FROM Draw WHERE completed = 0 AND colored_pixel_count = 0 ORDER BY _id DESC LIMIT ?", 1);
      statement.bindLong(1, limit);
      // Runs at once on the caller's thread, unlike the LiveData readers, which compute on a
      // background executor.
      Cursor cursor = this.database.query(statement);

      List<Picture> result;
      try {
         int idIndex = cursor.getColumnIndexOrThrow("_id");
         int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int progressIndex = cursor.getColumnIndexOrThrow("progress");
         int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
         int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
         int completedIndex = cursor.getColumnIndexOrThrow("completed");
         int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
         int ratingIndex = cursor.getColumnIndexOrThrow("rating");
         int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
         int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
         int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
         int categoryIndex = cursor.getColumnIndexOrThrow("category");
         int lockedIndex = cursor.getColumnIndexOrThrow("locked");
         int hideIndex = cursor.getColumnIndexOrThrow("hide");
         int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
         int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
         int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
         int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
         int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
         int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
         int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
         int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
         int colorIndex = cursor.getColumnIndexOrThrow("color");
         // The list is presized from the row count. With no rows it stays empty and is never null.
         result = new ArrayList<>(cursor.getCount());

         // The cursor starts before the first row, so moveToNext reads each row, including the
         // first, exactly once.
         while (cursor.moveToNext()) {
            Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
            long serverId = cursor.getLong(serverIdIndex);
            String name = cursor.getString(nameIndex);
            byte[] progress = cursor.getBlob(progressIndex);
            String itemName = cursor.getString(itemNameIndex);
            long lastUpdate = cursor.getLong(lastUpdateIndex);
            boolean completed = cursor.getInt(completedIndex) != 0;
            String shareFileName = cursor.getString(shareFileNameIndex);
            int rating = cursor.getInt(ratingIndex);
            int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
            int pixelCount = cursor.getInt(pixelCountIndex);
            int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
            int category = cursor.getInt(categoryIndex);
            boolean locked = cursor.getInt(lockedIndex) != 0;
            boolean hide = cursor.getInt(hideIndex) != 0;
            int updateNumber = cursor.getInt(updateNumberIndex);
            int unlockPrice = cursor.getInt(unlockPriceIndex);
            int rewardValue = cursor.getInt(rewardValueIndex);
            int timeInSec = cursor.getInt(timeInSecIndex);
            long timePassedInSec = cursor.getLong(timePassedInSecIndex);
            int timeAddInSec = cursor.getInt(timeAddInSecIndex);
            boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
            boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
            int color = cursor.getInt(colorIndex);
            // Arguments follow the constructor's order, with item_name before progress, as in the
            // other readers.
            result.add(new Picture(id, serverId, name, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color));
         }
      } finally {
         // Unlike the live queries, this one-shot read releases its query right after closing the
         // cursor, on every path out of the try.
         cursor.close();
         statement.release();
      }

      return result;
   }

   /**
    * Returns LiveData of the row with this _id, or null if there is none. It refreshes after each
    * write to Draw.
    */
   @Override
   public LiveData<Picture> getById(long id) {
      // One argument slot holds the id for the life of the returned LiveData.
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw WHERE _id = ?", 1);
      // Bound once here. Watching a different id needs a new call.
      statement.bindLong(1, id);
      return new ComputableLiveData<Picture>() {
         private InvalidationTracker.Observer observer;

         @Override
         protected void finalize() {
            // Returns the bound query to the pool only when the ComputableLiveData is collected,
            // since each recompute reuses it.
            statement.release();
         }

         @Override
         protected Picture compute() {
            // The observer is created on the first compute() and kept in the field, so the weak
            // registration stays alive.
            if (this.observer == null) {
               this.observer = new InvalidationTracker.Observer("Draw") {
                  @Override
                  public void onInvalidated(Set<String> tables) {
                     // Schedules another compute() after any write to Draw, not only writes to
                     // this one row.
                     invalidate();
                  }
               };
               DrawDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
            }

            // Re-executes the same bound query on every recompute. The cursor is always closed in
            // the finally block below.
            Cursor cursor = DrawDaoImpl.this.database.query(statement);
            Picture result;
            try {
               // Indexes are taken by name, so the order of columns in SELECT * does not matter
               // here.
               int idIndex = cursor.getColumnIndexOrThrow("_id");
               int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int progressIndex = cursor.getColumnIndexOrThrow("progress");
               int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
               int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
               int completedIndex = cursor.getColumnIndexOrThrow("completed");
               int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
               int ratingIndex = cursor.getColumnIndexOrThrow("rating");
               int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
               int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
               int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
               int categoryIndex = cursor.getColumnIndexOrThrow("category");
               int lockedIndex = cursor.getColumnIndexOrThrow("locked");
               int hideIndex = cursor.getColumnIndexOrThrow("hide");
               int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
               int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
               int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
               int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
               int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
               int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
               int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
               int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
               int colorIndex = cursor.getColumnIndexOrThrow("color");
               // moveToFirst fails when no row has this id, including after that row is deleted.
               // Observers then receive null.
               if (cursor.moveToFirst()) {
                  // Named pictureId so that it does not shadow the id parameter bound above.
                  Long pictureId = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                  long serverId = cursor.getLong(serverIdIndex);
                  String name = cursor.getString(nameIndex);
                  byte[] progress = cursor.getBlob(progressIndex);
                  String itemName = cursor.getString(itemNameIndex);
                  long lastUpdate = cursor.getLong(lastUpdateIndex);
                  boolean completed = cursor.getInt(completedIndex) != 0;
                  String shareFileName = cursor.getString(shareFileNameIndex);
                  int rating = cursor.getInt(ratingIndex);
                  int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
                  int pixelCount = cursor.getInt(pixelCountIndex);
                  int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
                  int category = cursor.getInt(categoryIndex);
                  boolean locked = cursor.getInt(lockedIndex) != 0;
                  boolean hide = cursor.getInt(hideIndex) != 0;
                  int updateNumber = cursor.getInt(updateNumberIndex);
                  int unlockPrice = cursor.getInt(unlockPriceIndex);
                  int rewardValue = cursor.getInt(rewardValueIndex);
                  int timeInSec = cursor.getInt(timeInSecIndex);
                  long timePassedInSec = cursor.getLong(timePassedInSecIndex);
                  int timeAddInSec = cursor.getInt(timeAddInSecIndex);
                  boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
                  boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
                  int color = cursor.getInt(colorIndex);
                  // Built with item_name before progress, as the constructor expects.
                  result = new Picture(pictureId, serverId, name, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color);
               } else {
                  // A missing row gives a null result instead of an exception.
                  result = null;
               }
            } finally {
               cursor.close();
            }

            return result;
         }
      }.getLiveData();
   }

   /**
    * Returns a live list of every picture with at least one colored pixel. The most recently
    * updated picture comes first, and pictures with equal last_update values are ordered by
    * ascending server_id.
    */
   @Override
   public LiveData<List<Picture>> getColored() {
      // There are zero argument slots because nothing is bound. The same query object serves every
      // recompute.
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw WHERE colored_pixel_count > 0 ORDER BY last_update DESC, server_id", 0);
      return new ComputableLiveData<List<Picture>>() {
         private InvalidationTracker.Observer observer;

         @Override
         protected void finalize() {
            // The unbound query is released only on garbage collection, matching the other live
            // readers.
            statement.release();
         }

         @Override
         protected List<Picture> compute() {
            // Registers the Draw observer once, on the first compute().
            if (this.observer == null) {
               this.observer = new InvalidationTracker.Observer("Draw") {
                  @Override
                  public void onInvalidated(Set<String> tables) {
                     // Any write to Draw triggers a full re-read of the list, even if the colored
                     // rows are unchanged.
                     invalidate();
                  }
               };
               DrawDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
            }

            // Each recompute reads all matching rows again and posts a new list.
            Cursor cursor = DrawDaoImpl.this.database.query(statement);
            List<Picture> result;
            try {
               int idIndex = cursor.getColumnIndexOrThrow("_id");
               int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int progressIndex = cursor.getColumnIndexOrThrow("progress");
               int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
               int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
               int completedIndex = cursor.getColumnIndexOrThrow("completed");
               int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
               int ratingIndex = cursor.getColumnIndexOrThrow("rating");
               int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
               int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
               int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
               int categoryIndex = cursor.getColumnIndexOrThrow("category");
               int lockedIndex = cursor.getColumnIndexOrThrow("locked");
               int hideIndex = cursor.getColumnIndexOrThrow("hide");
               int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
               int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
               int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
               int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
               int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
               int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
               int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
               int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
               int colorIndex = cursor.getColumnIndexOrThrow("color");
               // A table with no colored pictures gives an empty list rather than null.
               result = new ArrayList<>(cursor.getCount());

               // Rows arrive in the query's order, and the list keeps that order.
               while (cursor.moveToNext()) {
                  Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                  long serverId = cursor.getLong(serverIdIndex);
                  String name = cursor.getString(nameIndex);
                  byte[] progress = cursor.getBlob(progressIndex);
                  String itemName = cursor.getString(itemNameIndex);
                  long lastUpdate = cursor.getLong(lastUpdateIndex);
                  boolean completed = cursor.getInt(completedIndex) != 0;
                  String shareFileName = cursor.getString(shareFileNameIndex);
                  int rating = cursor.getInt(ratingIndex);
                  int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
                  int pixelCount = cursor.getInt(pixelCountIndex);
                  int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
                  int category = cursor.getInt(categoryIndex);
                  boolean locked = cursor.getInt(lockedIndex) != 0;
                  boolean hide = cursor.getInt(hideIndex) != 0;
                  int updateNumber = cursor.getInt(updateNumberIndex);
                  int unlockPrice = cursor.getInt(unlockPriceIndex);
                  int rewardValue = cursor.getInt(rewardValueIndex);
                  int timeInSec = cursor.getInt(timeInSecIndex);
                  long timePassedInSec = cursor.getLong(timePassedInSecIndex);
                  int timeAddInSec = cursor.getInt(timeAddInSecIndex);
                  boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
                  boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
                  int color = cursor.getInt(colorIndex);
                  // A new Picture is built for each row. Nothing is carried over from earlier
                  // computes.
                  result.add(new Picture(id, serverId, name, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color));
               }
            } finally {
               // Closes the cursor but keeps the query, which is still needed for later
               // recomputes.
               cursor.close();
            }

            return result;
         }
      }.getLiveData();
   }

   /**
    * Sets locked and hide to 0 for the row with this _id, inside a transaction.
    */
   @Override
   public void unlock(long id) {
      // The shared statement is taken before beginTransaction(), so it is already held if beginTransaction() throws. The finally
      // block then still hands it back.
      SupportSQLiteStatement statement = this.resetLockAndHideStatement.acquire();
      this.database.beginTransaction();

      try {
         // The id is bound inside the try, so a binding failure still reaches endTransaction() and the
         // hand-back below.
         statement.bindLong(1, id);
         // executeUpdateDelete returns the number of changed rows, which is dropped here. An id
         // with no row changes nothing and raises no error.
         statement.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         // endTransaction() runs before the statement is passed back to resetLockAndHideStatement. Both run on
         // every path.
         this.database.endTransaction();
         this.resetLockAndHideStatement.release(statement);
      }

   }

   /**
    * Returns a live list of every picture whose completed flag is 0, whether colored or untouched.
    * The highest server_id comes first, and ties are broken by ascending _id.
    */
   @Override
   public LiveData<List<Picture>> getUncompleted() {
      // Sort example: server_ids 5, 9, 9 with _ids 4, 2, 1 come out as (9,1), (9,2), (5,4).
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw WHERE completed = 0 ORDER BY server_id DESC, _id", 0);
      return new ComputableLiveData<List<Picture>>() {
         private InvalidationTracker.Observer observer;

         @Override
         protected void finalize() {
            // Released only when the ComputableLiveData is collected, because every invalidation
            // reruns it.
            statement.release();
         }

         @Override
         protected List<Picture> compute() {
            // The observer is added once and held in the field for as long as this
            // ComputableLiveData lives.
            if (this.observer == null) {
               this.observer = new InvalidationTracker.Observer("Draw") {
                  @Override
                  public void onInvalidated(Set<String> tables) {
                     invalidate();
                  }
               };
               DrawDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
            }

            // Each run re-queries the whole uncompleted set after a write to Draw.
            Cursor cursor = DrawDaoImpl.this.database.query(statement);
            List<Picture> result;
            try {
               int idIndex = cursor.getColumnIndexOrThrow("_id");
               int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int progressIndex = cursor.getColumnIndexOrThrow("progress");
               int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
               int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
               int completedIndex = cursor.getColumnIndexOrThrow("completed");
               int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
               int ratingIndex = cursor.getColumnIndexOrThrow("rating");
               int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
               int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
               int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
               int categoryIndex = cursor.getColumnIndexOrThrow("category");
               int lockedIndex = cursor.getColumnIndexOrThrow("locked");
               int hideIndex = cursor.getColumnIndexOrThrow("hide");
               int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
               int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
               int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
               int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
               int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
               int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
               int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
               int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
               int colorIndex = cursor.getColumnIndexOrThrow("color");
               // An empty result gives an empty list, never null.
               result = new ArrayList<>(cursor.getCount());

               while (cursor.moveToNext()) {
                  Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                  long serverId = cursor.getLong(serverIdIndex);
                  String name = cursor.getString(nameIndex);
                  byte[] progress = cursor.getBlob(progressIndex);
                  String itemName = cursor.getString(itemNameIndex);
                  long lastUpdate = cursor.getLong(lastUpdateIndex);
                  boolean completed = cursor.getInt(completedIndex) != 0;
                  String shareFileName = cursor.getString(shareFileNameIndex);
                  int rating = cursor.getInt(ratingIndex);
                  int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
                  int pixelCount = cursor.getInt(pixelCountIndex);
                  int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
                  int category = cursor.getInt(categoryIndex);
                  boolean locked = cursor.getInt(lockedIndex) != 0;
                  boolean hide = cursor.getInt(hideIndex) != 0;
                  int updateNumber = cursor.getInt(updateNumberIndex);
                  int unlockPrice = cursor.getInt(unlockPriceIndex);
                  int rewardValue = cursor.getInt(rewardValueIndex);
                  int timeInSec = cursor.getInt(timeInSecIndex);
                  long timePassedInSec = cursor.getLong(timePassedInSecIndex);
                  int timeAddInSec = cursor.getInt(timeAddInSecIndex);
                  boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
                  boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
                  int color = cursor.getInt(colorIndex);
                  // item_name is passed before progress, as the constructor expects.
                  result.add(new Picture(id, serverId, name, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color));
               }
            } finally {
               // Only the cursor is closed here. The query stays bound for the next recompute.
               cursor.close();
            }

            return result;
         }
      }.getLiveData();
   }

   /**
    * Reads the highest update_number stored, synchronously on the calling thread.
    */
   @Override
   public int getMaxUpdateNumber() {
      // MAX over an empty table still returns one row, holding NULL. The else branch below is
      // therefore reached only if no row comes back at all.
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT MAX(update_number) FROM Draw", 0);
      Cursor cursor = this.database.query(statement);

      try {
         int maxUpdateNumber;
         if (cursor.moveToFirst()) {
            // Column 0 is the single MAX result, so no name lookup is needed.
            maxUpdateNumber = cursor.getInt(0);
         } else {
            maxUpdateNumber = 0;
         }

         return maxUpdateNumber;
      } finally {
         // The cursor is closed and the query released after the return value is computed, on
         // every path.
         cursor.close();
         statement.release();
      }
   }

   /**
    * One-shot read of every picture, highest server_id first. Ties have no fixed order because
    * there is no second sort key.
    */
   @Override
   public List<Picture> getAll() {
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw ORDER BY server_id DESC", 0);
      // Runs immediately on the caller's thread and is not watched for later changes.
      Cursor cursor = this.database.query(statement);

      List<Picture> result;
      try {
         int idIndex = cursor.getColumnIndexOrThrow("_id");
         int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
         int nameIndex = cursor.getColumnIndexOrThrow("name");
         int progressIndex = cursor.getColumnIndexOrThrow("progress");
         int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
         int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
         int completedIndex = cursor.getColumnIndexOrThrow("completed");
         int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
         int ratingIndex = cursor.getColumnIndexOrThrow("rating");
         int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
         int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
         int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
         int categoryIndex = cursor.getColumnIndexOrThrow("category");
         int lockedIndex = cursor.getColumnIndexOrThrow("locked");
         int hideIndex = cursor.getColumnIndexOrThrow("hide");
         int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
         int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
         int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
         int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
         int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
         int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
         int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
         int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
         int colorIndex = cursor.getColumnIndexOrThrow("color");
         // The list is presized from the row count. An empty table yields an empty list.
         result = new ArrayList<>(cursor.getCount());

         while (cursor.moveToNext()) {
            Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
            long serverId = cursor.getLong(serverIdIndex);
            String name = cursor.getString(nameIndex);
            byte[] progress = cursor.getBlob(progressIndex);
            String itemName = cursor.getString(itemNameIndex);
            long lastUpdate = cursor.getLong(lastUpdateIndex);
            boolean completed = cursor.getInt(completedIndex) != 0;
            String shareFileName = cursor.getString(shareFileNameIndex);
            int rating = cursor.getInt(ratingIndex);
            int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
            int pixelCount = cursor.getInt(pixelCountIndex);
            int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
            int category = cursor.getInt(categoryIndex);
            boolean locked = cursor.getInt(lockedIndex) != 0;
            boolean hide = cursor.getInt(hideIndex) != 0;
            int updateNumber = cursor.getInt(updateNumberIndex);
            int unlockPrice = cursor.getInt(unlockPriceIndex);
            int rewardValue = cursor.getInt(rewardValueIndex);
            int timeInSec = cursor.getInt(timeInSecIndex);
            long timePassedInSec = cursor.getLong(timePassedInSecIndex);
            int timeAddInSec = cursor.getInt(timeAddInSecIndex);
            boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
            boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
            int color = cursor.getInt(colorIndex);
            // Built in constructor order, with item_name before progress.
            result.add(new Picture(id, serverId, name, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color));
         }
      } finally {
         // Unlike the live readers, this one closes the cursor and releases its query together.
         cursor.close();
         statement.release();
      }

      return result;
   }

   /**
    * Runs the same query as getAll, but returns LiveData that re-reads the whole table after each
    * write to Draw.
    */
   @Override
   public LiveData<List<Picture>> getAllLive() {
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw ORDER BY server_id DESC", 0);
      return new ComputableLiveData<List<Picture>>() {
         private InvalidationTracker.Observer observer;

         @Override
         protected void finalize() {
            // Kept bound until collection, since the live list re-runs the query on each change.
            statement.release();
         }

         @Override
         protected List<Picture> compute() {
            // The observer is registered only once, however many times compute() runs.
            if (this.observer == null) {
               this.observer = new InvalidationTracker.Observer("Draw") {
                  @Override
                  public void onInvalidated(Set<String> tables) {
                     invalidate();
                  }
               };
               DrawDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
            }

            // Reads every row again on each invalidation. The cost grows with the table size.
            Cursor cursor = DrawDaoImpl.this.database.query(statement);
            List<Picture> result;
            try {
               int idIndex = cursor.getColumnIndexOrThrow("_id");
               int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int progressIndex = cursor.getColumnIndexOrThrow("progress");
               int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
               int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
               int completedIndex = cursor.getColumnIndexOrThrow("completed");
               int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
               int ratingIndex = cursor.getColumnIndexOrThrow("rating");
               int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
               int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
               int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
               int categoryIndex = cursor.getColumnIndexOrThrow("category");
               int lockedIndex = cursor.getColumnIndexOrThrow("locked");
               int hideIndex = cursor.getColumnIndexOrThrow("hide");
               int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
               int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
               int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
               int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
               int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
               int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
               int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
               int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
               int colorIndex = cursor.getColumnIndexOrThrow("color");
               // An empty table posts an empty list rather than null.
               result = new ArrayList<>(cursor.getCount());

               while (cursor.moveToNext()) {
                  Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                  long serverId = cursor.getLong(serverIdIndex);
                  String name = cursor.getString(nameIndex);
                  byte[] progress = cursor.getBlob(progressIndex);
                  String itemName = cursor.getString(itemNameIndex);
                  long lastUpdate = cursor.getLong(lastUpdateIndex);
                  boolean completed = cursor.getInt(completedIndex) != 0;
                  String shareFileName = cursor.getString(shareFileNameIndex);
                  int rating = cursor.getInt(ratingIndex);
                  int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
                  int pixelCount = cursor.getInt(pixelCountIndex);
                  int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
                  int category = cursor.getInt(categoryIndex);
                  boolean locked = cursor.getInt(lockedIndex) != 0;
                  boolean hide = cursor.getInt(hideIndex) != 0;
                  int updateNumber = cursor.getInt(updateNumberIndex);
                  int unlockPrice = cursor.getInt(unlockPriceIndex);
                  int rewardValue = cursor.getInt(rewardValueIndex);
                  int timeInSec = cursor.getInt(timeInSecIndex);
                  long timePassedInSec = cursor.getLong(timePassedInSecIndex);
                  int timeAddInSec = cursor.getInt(timeAddInSecIndex);
                  boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
                  boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
                  int color = cursor.getInt(colorIndex);
                  result.add(new Picture(id, serverId, name, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color));
               }
            } finally {
               // Only the cursor is closed here. The query is reused on the next recompute.
               cursor.close();
            }

            return result;
         }
      }.getLiveData();
   }

   /**
    * Like getColored, but unfinished pictures come first. Within each group, rows are ordered by
    * last_update descending, then by server_id ascending.
    */
   @Override
   public LiveData<List<Picture>> getColoredCompletedLast() {
      // completed ASC puts 0 before 1. For example, a completed picture updated just now still
      // follows an unfinished one updated long ago.
      final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM Draw WHERE colored_pixel_count > 0 ORDER BY completed ASC, last_update DESC, server_id", 0);
      return new ComputableLiveData<List<Picture>>() {
         private InvalidationTracker.Observer observer;

         @Override
         protected void finalize() {
            // Released on garbage collection, as in the other live readers.
            statement.release();
         }

         @Override
         protected List<Picture> compute() {
            // The observer is created lazily on the first compute() and kept in the field for the
            // weak registration.
            if (this.observer == null) {
               this.observer = new InvalidationTracker.Observer("Draw") {
                  @Override
                  public void onInvalidated(Set<String> tables) {
                     invalidate();
                  }
               };
               DrawDaoImpl.this.database.getInvalidationTracker().addWeakObserver(this.observer);
            }

            // The same bound query runs again after every write to Draw.
            Cursor cursor = DrawDaoImpl.this.database.query(statement);
            List<Picture> result;
            try {
               int idIndex = cursor.getColumnIndexOrThrow("_id");
               int serverIdIndex = cursor.getColumnIndexOrThrow("server_id");
               int nameIndex = cursor.getColumnIndexOrThrow("name");
               int progressIndex = cursor.getColumnIndexOrThrow("progress");
               int itemNameIndex = cursor.getColumnIndexOrThrow("item_name");
               int lastUpdateIndex = cursor.getColumnIndexOrThrow("last_update");
               int completedIndex = cursor.getColumnIndexOrThrow("completed");
               int shareFileNameIndex = cursor.getColumnIndexOrThrow("share_file_name");
               int ratingIndex = cursor.getColumnIndexOrThrow("rating");
               int levelOfDifficultyIndex = cursor.getColumnIndexOrThrow("level_of_difficulty");
               int pixelCountIndex = cursor.getColumnIndexOrThrow("pixel_count");
               int coloredPixelCountIndex = cursor.getColumnIndexOrThrow("colored_pixel_count");
               int categoryIndex = cursor.getColumnIndexOrThrow("category");
               int lockedIndex = cursor.getColumnIndexOrThrow("locked");
               int hideIndex = cursor.getColumnIndexOrThrow("hide");
               int updateNumberIndex = cursor.getColumnIndexOrThrow("update_number");
               int unlockPriceIndex = cursor.getColumnIndexOrThrow("unlock_price");
               int rewardValueIndex = cursor.getColumnIndexOrThrow("reward_value");
               int timeInSecIndex = cursor.getColumnIndexOrThrow("time_in_sec");
               int timePassedInSecIndex = cursor.getColumnIndexOrThrow("time_passed_in_sec");
               int timeAddInSecIndex = cursor.getColumnIndexOrThrow("time_add_in_sec");
               int existTimeForCoinIndex = cursor.getColumnIndexOrThrow("exist_time_for_coin");
               int existTimeForAdIndex = cursor.getColumnIndexOrThrow("exist_time_for_ad");
               int colorIndex = cursor.getColumnIndexOrThrow("color");
               // With no colored pictures, the posted list is empty.
               result = new ArrayList<>(cursor.getCount());

               while (cursor.moveToNext()) {
                  Long id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                  long serverId = cursor.getLong(serverIdIndex);
                  String name = cursor.getString(nameIndex);
                  byte[] progress = cursor.getBlob(progressIndex);
                  String itemName = cursor.getString(itemNameIndex);
                  long lastUpdate = cursor.getLong(lastUpdateIndex);
                  boolean completed = cursor.getInt(completedIndex) != 0;
                  String shareFileName = cursor.getString(shareFileNameIndex);
                  int rating = cursor.getInt(ratingIndex);
                  int levelOfDifficulty = cursor.getInt(levelOfDifficultyIndex);
                  int pixelCount = cursor.getInt(pixelCountIndex);
                  int coloredPixelCount = cursor.getInt(coloredPixelCountIndex);
                  int category = cursor.getInt(categoryIndex);
                  boolean locked = cursor.getInt(lockedIndex) != 0;
                  boolean hide = cursor.getInt(hideIndex) != 0;
                  int updateNumber = cursor.getInt(updateNumberIndex);
                  int unlockPrice = cursor.getInt(unlockPriceIndex);
                  int rewardValue = cursor.getInt(rewardValueIndex);
                  int timeInSec = cursor.getInt(timeInSecIndex);
                  long timePassedInSec = cursor.getLong(timePassedInSecIndex);
                  int timeAddInSec = cursor.getInt(timeAddInSecIndex);
                  boolean existTimeForCoin = cursor.getInt(existTimeForCoinIndex) != 0;
                  boolean existTimeForAd = cursor.getInt(existTimeForAdIndex) != 0;
                  int color = cursor.getInt(colorIndex);
                  // Arguments follow the constructor's order, with item_name before progress.
                  result.add(new Picture(id, serverId, name, itemName, progress, lastUpdate, completed, shareFileName, rating, levelOfDifficulty, pixelCount, coloredPixelCount, category, locked, hide, updateNumber, unlockPrice, rewardValue, timeInSec, timePassedInSec, timeAddInSec, existTimeForCoin, existTimeForAd, color));
               }
            } finally {
               // The cursor is closed on every path. The query stays alive for later recomputes.
               cursor.close();
            }

            return result;
         }
      }.getLiveData();
   }
}
