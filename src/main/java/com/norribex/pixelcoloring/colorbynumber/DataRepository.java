/*
 * Loads puzzle templates from Firebase Storage, merges them into the database through drawDao
 * while keeping saved progress, and schedules WorkManager jobs that download puzzle bitmaps into a
 * DiskCache. Storage requests start on the network executor, database reads and writes run on the
 * disk executor, and results for the UI arrive on the main thread. importTemplateCsv and
 * onPuzzleCompleted both enqueue UpdateCacheWorker, which picks unstarted puzzles and downloads
 * their files. The cache index is filled by a task queued at construction, so it starts out empty.
 */
package com.norribex.pixelcoloring.colorbynumber;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;
import com.norribex.pixelcoloring.colorbynumber.dao.BannerAd;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance per process; only the first getInstance call's database, executors and context are
 * used.
 */
public class DataRepository {
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built repository.
     */
    private static volatile DataRepository instance;

    /**
     * Package-private so the update-check chain (UpdateCheckTask, FetchIndexTask and their
     * callbacks) can reach the executors and the DAO directly.
     */
    AppExecutors executors;
    AppDatabase database;
    private final FirebaseStorage storage;
    /**
     * Root of the bucket; every path below is relative to it, such as templates/data2.csv.
     */
    final StorageReference storageRef;
    /**
     * Until initialize has run, contains returns false even for files already on disk, so early
     * lookups may report a miss.
     */
    private DiskCache diskCache;
    private File cacheDir;
    private WorkManager workManager;


    private DataRepository(final AppDatabase database, AppExecutors executors, Context context) {
        this.executors = executors;
        this.storage = FirebaseStorage.getInstance();
        this.storageRef = storage.getReference();
        // The directory is created here, so initialize normally finds it and indexes existing
        // files instead of returning early.
        cacheDir = createCacheDir(context);
        diskCache = new DiskCache(cacheDir);
        this.workManager = WorkManager.getInstance();
        this.database = database;

        // Indexing lists and sizes every cached file, so it runs off the caller's thread. Because
        // the network pool has one thread, it finishes before any network task submitted later.
        executors.getNetworkIo().execute(new Runnable() {
            @Override
            public void run() {
                diskCache.initialize();
            }
        });
    }

    /**
     * Fetches the full template list with a 5 MB limit (5,242,880 bytes); Storage fails the task
     * for a larger file, and failures are only printed. The success listener runs on the main
     * thread, so importTemplateCsv parses there and passes the database work to the disk executor.
     */
    public void downloadTemplateData() {
        executors.getNetworkIo().execute(new Runnable() {
            @Override
            public void run() {
                storageRef.child("templates/data2.csv").getBytes(1024 * 1024 * 5).addOnSuccessListener(executors.getMainThread(), new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        importTemplateCsv(bytes);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                    }
                });
            }
        });
    }

    public DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * Folder of the puzzle bitmaps; the worker appends zero-padded names, so number 42 becomes
     * templates/0000042.bmp.
     */
    public StorageReference getTemplatesRef() {
        return storageRef.child("templates/");
    }

    /**
     * Later calls return the existing instance and ignore their arguments.
     */
    public static DataRepository getInstance(final AppDatabase database, AppExecutors executors, Context context) {
        if (instance == null) {
            synchronized (DataRepository.class) {
                if (instance == null) {
                    instance = new DataRepository(database, executors, context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null both when the key is not indexed and when it is indexed but its file has since
     * disappeared, because contains also checks the file on disk.
     */
    public File getCachedFile(String filename) {
        return diskCache.contains(filename) ? diskCache.getFile(filename) : null;
    }

    /**
     * Uses the external cache directory and falls back to internal cache storage when
     * getExternalCacheDir returns null. The mkdirs result is ignored, since the directory may
     * already exist.
     */
    private File createCacheDir(Context context) {
        File rootCache = context.getExternalCacheDir();
        if (rootCache == null) {
            rootCache = context.getCacheDir();
        }
        File cache = new File(rootCache, "pixel_cache");
        cache.mkdirs();
        return cache;
    }

    /**
     * Queued on the disk executor; the row may still be locked when this returns.
     */
    public void unlock(final long id) {
        executors.getDiskIo().execute(new Runnable() {
            @Override
            public void run() {
                database.drawDao().unlock(id);
            }
        });
    }

    /**
     * Only completed pictures are evicted from the cache on completion. A refill is requested once
     * at least 5 of the 30 cache slots are free. For example, 24 cached files gives diff 6, which
     * requests 5 puzzles.
     */
    public void onPuzzleCompleted(final Picture picture) {
        executors.getDiskIo().execute(new Runnable() {
            @Override
            public void run() {
                if (picture.isCompleted()) {
                    diskCache.remove(picture.getFileName());

                    // size counts indexed files, not bytes. 30 is the slot count that
                    // UpdateCacheWorker also uses.
                    int diff = 30 - diskCache.size();
                    if (diff >= 5) {
                        // Refill the cache with new puzzles
                        Data.Builder builder = new Data.Builder();
                        builder.putInt("new_puzzle_cnt", 5);
                        Data data = builder.build();

                        Constraints.Builder constraintsBuilder = new Constraints.Builder();
                        constraintsBuilder.a(true);
                        // The work waits until an unmetered network is available before it runs.
                        constraintsBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
                        Constraints constraints = constraintsBuilder.build();

                        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateCacheWorker.class).setInputData(data).setConstraints(constraints).build();
                        // This name differs from the one importTemplateCsv uses, so REPLACE
                        // cancels only a pending refill from an earlier completion and leaves the
                        // import's chain alone.
                        workManager.enqueueUniqueWork(UpdateCacheWorker.class.getSimpleName() + "_update", ExistingWorkPolicy.REPLACE, request);
                    }
                }
            }
        });
    }

    /**
     * Parses the V2 CSV in the 13-column layout and merges it like importTemplateCsv, but
     * schedules no bitmap downloads. Every data row needs at least 13 semicolon-separated fields.
     * String.split drops trailing empty strings, so trailing empty columns reduce that count. Only
     * IOException is caught, so a malformed number throws out of this method and nothing is
     * stored.
     */
    final void applyV2Update(final byte[] contents, final SharedPreferences preferences) {
        BufferedReader reader = new BufferedReader(new StringReader(new String(contents)));
        String line;
        final ArrayList<Picture> pictures = new ArrayList<>();
        boolean isFirst = true;
        try {
            while ((line = reader.readLine()) != null) {
                // The first line is a header and is skipped.
                if (isFirst) {
                    isFirst = false;
                    continue;
                }
                String[] fields = line.split(";");

                // Empty numeric fields become 0, fields 5 and 6 are true only for the value 1, and
                // an empty colour becomes black. Every '#' becomes '#ff', so #12ab34 parses as the
                // opaque ARGB value #ff12ab34.
                Picture picture = new Picture(
                    null,
                    Long.parseLong(fields[0]),
                    fields[1],
                    TextUtils.isEmpty(fields[2]) ? 0 : Integer.parseInt(fields[2]),
                    TextUtils.isEmpty(fields[3]) ? 0 : Integer.parseInt(fields[3]),
                    TextUtils.isEmpty(fields[4]) ? 0 : Integer.parseInt(fields[4]),
                    !TextUtils.isEmpty(fields[5]) && Integer.parseInt(fields[5]) == 1,
                    !TextUtils.isEmpty(fields[6]) && Integer.parseInt(fields[6]) == 1,
                    TextUtils.isEmpty(fields[7]) ? 0 : Integer.parseInt(fields[7]),
                    TextUtils.isEmpty(fields[8]) ? 0 : Integer.parseInt(fields[8]),
                    TextUtils.isEmpty(fields[9]) ? 0 : Integer.parseInt(fields[9]),
                    TextUtils.isEmpty(fields[10]) ? 0 : Integer.parseInt(fields[10]),
                    TextUtils.isEmpty(fields[11]) ? 0 : Integer.parseInt(fields[11]),
                    TextUtils.isEmpty(fields[12]) ? Color.BLACK : Color.parseColor(fields[12].replace("#", "#ff"))
                );

                pictures.add(picture);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A file that holds only a header writes nothing and leaves the V2 flag unset, so
        // IndexDownloadCallback requests the V2 file again on its next pass.
        if (pictures.size() > 0) {
            executors.getDiskIo().execute(new Runnable() {
                @Override
                public void run() {
                    List<Picture> existing = database.drawDao().getAll();

                    // Check for existing saved progress
                    for (Picture stored: existing) {
                        // A stored row matches when its title equals the zero-padded bitmap name
                        // (number 42 gives 0000042.bmp) or when the numbers are equal. && binds
                        // tighter than ||, so the number test applies even when the title is
                        // empty. If several stored rows match one imported row, the last one in
                        // getAll order wins.
                        for (Picture imported: pictures) {
                            String name = String.format("%7s", String.valueOf(imported.getNumber())).replace(' ', '0') + ".bmp";
                            // Copy progress info from old to new list
                            if (!TextUtils.isEmpty(stored.getTitle()) && stored.getTitle().equals(name) || stored.getNumber() == imported.getNumber()) {
                                // Reusing the stored id and progress fields carries the player's
                                // pixels, timestamps, lock and hidden state, and counts across the
                                // re-import, while the CSV supplies the other columns.
                                imported.id = stored.getId();
                                imported.setPixels(stored.getPixels());
                                imported.setUpdatedAt(stored.getUpdatedAt());
                                imported.setLocked(stored.isLocked());
                                imported.setHidden(stored.isHidden());
                                imported.setColoredPixelCount(stored.getColoredPixelCount());
                                imported.setPixelCount(stored.getPixelCount());
                            }
                        }
                    }
                    database.drawDao().insertAll(pictures);
                    // The flag is set only after insertAll returns without throwing.
                    preferences.edit().putBoolean("update_to_v2_loaded", true).apply();
                }
            });
        }
    }

    /**
     * Parses on the calling thread, which is the main thread when reached from
     * downloadTemplateData or DataFileCallback. Storage, merging and scheduling then happen on the
     * disk executor. Rows after the header are imported even when they fail the 13-field check,
     * through a shorter path.
     */
    void importTemplateCsv(final byte[] contents) {
        BufferedReader reader = new BufferedReader(new StringReader(new String(contents)));
        String line;
        final ArrayList<Picture> pictures = new ArrayList<>();
        boolean isFirst = true;
        try {
            while ((line = reader.readLine()) != null) {
                if (isFirst) {
                    isFirst = false;
                    continue;
                }
                String[] fields = line.split(";");
                // String.split drops trailing empty strings, so a row whose last columns are empty
                // yields fewer than 13 fields and takes the else branch.
                if (fields.length == 13) {
                    Picture picture = new Picture(
                            null,
                            Long.parseLong(fields[0]),
                            fields[1],
                            TextUtils.isEmpty(fields[2]) ? 0 : Integer.parseInt(fields[2]),
                            TextUtils.isEmpty(fields[3]) ? 0 : Integer.parseInt(fields[3]),
                            TextUtils.isEmpty(fields[4]) ? 0 : Integer.parseInt(fields[4]),
                            !TextUtils.isEmpty(fields[5]) && Integer.parseInt(fields[5]) == 1,
                            !TextUtils.isEmpty(fields[6]) && Integer.parseInt(fields[6]) == 1,
                            TextUtils.isEmpty(fields[7]) ? 0 : Integer.parseInt(fields[7]),
                            TextUtils.isEmpty(fields[8]) ? 0 : Integer.parseInt(fields[8]),
                            TextUtils.isEmpty(fields[9]) ? 0 : Integer.parseInt(fields[9]),
                            TextUtils.isEmpty(fields[10]) ? 0 : Integer.parseInt(fields[10]),
                            TextUtils.isEmpty(fields[11]) ? 0 : Integer.parseInt(fields[11]),
                            TextUtils.isEmpty(fields[12]) ? Color.BLACK : Color.parseColor(fields[12].replace("#", "#ff"))
                    );

                    pictures.add(picture);
                } else {
                    // Reads only fields 0 through 7, so the row needs at least 8 fields. Columns 8
                    // to 11 become 0 and the colour becomes black.
                    Picture picture = new Picture(
                            null,
                            Long.parseLong(fields[0]),
                            fields[1],
                            TextUtils.isEmpty(fields[2]) ? 0 : Integer.parseInt(fields[2]),
                            TextUtils.isEmpty(fields[3]) ? 0 : Integer.parseInt(fields[3]),
                            TextUtils.isEmpty(fields[4]) ? 0 : Integer.parseInt(fields[4]),
                            !TextUtils.isEmpty(fields[5]) && Integer.parseInt(fields[5]) == 1,
                            !TextUtils.isEmpty(fields[6]) && Integer.parseInt(fields[6]) == 1,
                            TextUtils.isEmpty(fields[7]) ? 0 : Integer.parseInt(fields[7]),
                            0,0,0,0,
                            Color.BLACK
                    );

                    pictures.add(picture);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // No database write and no download job happen when no data rows were parsed.
        if (pictures.size() > 0) {
            executors.getDiskIo().execute(new Runnable() {
                @Override
                public void run() {
                    // The existing rows are read on the disk thread, so the merge sees the table
                    // as it stood just before this insert.
                    List<Picture> existing = database.drawDao().getAll();

                    // Check for existing saved progress
                    for (Picture stored: existing) {
                        for (Picture imported: pictures) {
                            String name = String.format("%7s", String.valueOf(imported.getNumber())).replace(' ', '0') + ".bmp";
                            // Copy progress info from old to new list
                            if (!TextUtils.isEmpty(stored.getTitle()) && stored.getTitle().equals(name) || stored.getNumber() == imported.getNumber()) {
                                imported.id = stored.getId();
                                imported.setPixels(stored.getPixels());
                                imported.setUpdatedAt(stored.getUpdatedAt());
                                imported.setLocked(stored.isLocked());
                                imported.setHidden(stored.isHidden());
                                imported.setColoredPixelCount(stored.getColoredPixelCount());
                                imported.setPixelCount(stored.getPixelCount());
                            }
                        }
                    }
                    database.drawDao().insertAll(pictures);

                    // Cache files
                    Data.Builder builder = new Data.Builder();
                    // Requests one bitmap per imported row; the worker caps a run at 10.
                    builder.putInt("new_puzzle_cnt", pictures.size());
                    Data data = builder.build();

                    Constraints.Builder constraintsBuilder = new Constraints.Builder();
                    constraintsBuilder.a(true);
                    constraintsBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
                    Constraints constraints = constraintsBuilder.build();

                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(UpdateCacheWorker.class).setInputData(data).setConstraints(constraints);
                    // Beyond the network constraint, the work waits at least 10 seconds after
                    // being enqueued.
                    OneTimeWorkRequest request = requestBuilder.setInitialDelay(10L, TimeUnit.SECONDS).build();

                    ExistingWorkPolicy policy = pictures.size() == 0 ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND;
                    // Enqueued under the bare class name, apart from the refill name. With APPEND,
                    // a new import's request runs after any pending one instead of cancelling it.
                    workManager.enqueueUniqueWork(UpdateCacheWorker.class.getSimpleName(), policy, request);
                }
            });
        }
    }

    /**
     * Returns an empty LiveData at once and fills it later on the main thread. If the download
     * fails it never gets a value. Each call starts a new download and returns a new LiveData.
     * Every data row must split into at least three fields.
     */
    public LiveData<List<BannerAd>> loadBannerAds() {
        final MutableLiveData<List<BannerAd>> liveData = new MutableLiveData<>();
        executors.getNetworkIo().execute(new Runnable() {
            @Override
            public void run() {
                storageRef.child("banner/ad_list.txt").getBytes(1024 * 1024 * 5).addOnSuccessListener(executors.getMainThread(), new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {
                        BufferedReader reader = new BufferedReader(new StringReader(new String(bytes)));
                        String line;
                        List<BannerAd> bannerAds = new ArrayList<>();
                        boolean isFirst = true;
                        try {
                            while ((line = reader.readLine()) != null) {
                                if (isFirst) {
                                    isFirst = false;
                                    continue;
                                }
                                String[] fields = line.split(";");
                                BannerAd bannerAd = new BannerAd(fields[0], fields[1], fields[2]);
                                bannerAds.add(bannerAd);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // setValue is allowed here because the success listener was registered on
                        // the main-thread executor.
                        liveData.setValue(bannerAds);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                    }
                });
            }
        });

        return liveData;
    }

    /**
     * Reads the highest stored update number on the disk executor. FetchIndexTask then compares
     * that number with the server index.
     */
    public void checkForUpdates(SharedPreferences preferences) {
        executors.getDiskIo().execute(new UpdateCheckTask(this, preferences));
    }

    /**
     * The DAO's getUnstarted decides which puzzles are returned and in what order; maxAmt is the
     * limit.
     */
    public List<Picture> getPuzzles(int maxAmt) {
        return database.drawDao().getUnstarted(maxAmt);
    }


    /**
     * WorkManager creates this worker, so it fetches the repository singleton itself and creates
     * it if none exists yet.
     */
    public static final class UpdateCacheWorker extends Worker {
        private final DataRepository repository;

        public UpdateCacheWorker(Context context, WorkerParameters params) {
            super(context, params);
            repository = DataRepository.getInstance(AppDatabase.getInstance(context), AppExecutors.getInstance(), context);
        }

        @Override
        public ListenableWorker.Result doWork() {
            Data data = getInputData();

            // A missing key reads as 0. Examples: 24 cached with absMax 5 gives diff 6, and 5 < 6
            // gives min(6, 5) = 5. 28 cached with absMax 5 gives diff 2, and 5 ≥ 2 gives 5. 20
            // cached with absMax 3 gives diff 10 and a limit of 5, more than was requested.
            int absMax = data.getInt("new_puzzle_cnt", 0);
            int maxAmt;
            if (absMax > 10 || repository.getDiskCache().size() == 0) {
                maxAmt = 10; // Download at most 10 puzzles at once.
            } else {
                if (repository.getDiskCache().size() > 0) {
                    int diff = 30 - repository.getDiskCache().size(); // Assume 30 puzzles in cache
                    if (absMax < diff) {
                        // If the diff is at most 5, just download that amt so that we fill the
                        // remaining gap. Otherwise, download the max allowed amt (5).
                        maxAmt = diff > 5 ? 5 : diff;
                    } else {
                        maxAmt = absMax;
                    }
                } else {
                    // Otherwise, use the requested count
                    maxAmt = absMax;
                }
            }

            // Cached puzzles in this list are skipped without counting toward maxAmt.
            List<Picture> puzzles = repository.getPuzzles(30); // Up to 30 puzzles
            int idx = 0;
            for (Picture p: puzzles) {
                // The remote path is rebuilt from the number (42 gives 0000042.bmp), while the
                // local file and the cache key come from getFileName.
                String name = String.format("%7s", String.valueOf(p.getNumber())).replace(' ', '0') + ".bmp";
                StorageReference reference = repository.getTemplatesRef().child(name);

                if (!repository.getDiskCache().contains(p.getFileName())) {
                    final File file = repository.getDiskCache().getFile(p.getFileName());
                    // The download is asynchronous and doWork does not wait for it. Its listeners
                    // have no executor argument, so they run on the main thread after the worker
                    // may have returned.
                    FileDownloadTask task = reference.getFile(file);
                    task.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // The file is indexed only after it has been fully written.
                                // addFile trims once the total reaches 6,291,456 bytes and may
                                // delete this new file as well.
                                repository.getDiskCache().addFile(file);
                                Log.d("UpdateCacheWorker", file.getName());
                            }
                        });
                    task.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                // Removes a partial file, so the next initialize does not index it
                                // as a cached puzzle.
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        });

                    // A download counts when it starts, not when it succeeds. The limit is checked
                    // after the increment, so a maxAmt of 0 still starts one download.
                    idx++;
                    if (idx >= maxAmt) {
                        break;
                    }
                }

            }

            // Success is reported whatever the downloads do, so WorkManager does not retry.
            return ListenableWorker.Result.success();
        }
    }
}
