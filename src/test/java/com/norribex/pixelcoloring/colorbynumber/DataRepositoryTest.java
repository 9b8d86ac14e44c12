/*
 * Robolectric tests that start DataRepository's work and then poll the database, the DiskCache and
 * SharedPreferences for the result. Files come from a local StorageServer over stubs/storage. The
 * database, repository and executors are obtained through getInstance, so state can carry across
 * tests. Each setup therefore clears all tables and removes cache entries 1 to 8. Asynchronous
 * results are waited for with the TestUtil helpers. Only tests that must show nothing more happens
 * add a fixed sleep.
 */
package com.norribex.pixelcoloring.colorbynumber;

import static com.norribex.pixelcoloring.colorbynumber.TestUtil.await;
import static com.norribex.pixelcoloring.colorbynumber.TestUtil.background;
import static com.norribex.pixelcoloring.colorbynumber.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.firebase.storage.StorageServer;
import com.norribex.pixelcoloring.colorbynumber.dao.BannerAd;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import com.norribex.pixelcoloring.colorbynumber.dao.PictureDao;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The first-run import, the update check, the banner list and the cache refill, from their starts
 * in DataRepository, against the storage stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataRepositoryTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last.
     * setUp calls use() again each time because a test may point storage.url elsewhere.
     */
    @ClassRule
    public static final SampleStorage storage = new SampleStorage();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PictureDao dao;
    private DataRepository repository;
    private DiskCache cache;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        storage.use();
        Application app = RuntimeEnvironment.getApplication();
        AppDatabase database = AppDatabase.getInstance(app);
        // Removes rows left by an earlier test. Like every DAO call here, it goes through
        // background.
        background(database::clearAllTables);
        dao = database.drawDao();
        repository = DataRepository.getInstance(database, AppExecutors.getInstance(), app);
        cache = repository.getDiskCache();
        // Numbers 1 to 8 cover every template these tests touch, so each contains check starts
        // from an empty cache.
        for (int number = 1; number <= 8; number++) {
            cache.remove(name(number));
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static String name(long number) {
        // Cache names are the number padded to seven digits: 6 gives 0000006.bmp.
        return String.format("%07d.bmp", number);
    }

    private static Picture picture(long number, byte[] pixels, boolean completed, int updateNumber) {
        // Only the number, pixels, completed flag and updateNumber vary. The constant 42 is what
        // the update test later expects back from getUpdatedAt.
        return new Picture(null, number, null, "p" + number, pixels, 42, completed, null, 0, 0, 0, 0, 0,
                false, false, updateNumber, 0, 0, 0, 0, 0, true, true, 0);
    }

    /** The rows by number once they pass the condition; one row per number. */
    private Map<Long, Picture> rowsWhen(Predicate<Map<Long, Picture>> condition) throws Exception {
        // await re-reads the live query until the condition holds. The size check then catches two
        // rows with one number, which byNumber would silently merge.
        List<Picture> rows = await(dao.getAllLive(), list -> condition.test(byNumber(list)));
        assertEquals(rows.size(), byNumber(rows).size());
        return byNumber(rows);
    }

    private static Map<Long, Picture> byNumber(List<Picture> list) {
        Map<Long, Picture> map = new HashMap<>();
        // A later row with the same number overwrites the earlier one.
        list.forEach(p -> map.put(p.getNumber(), p));
        return map;
    }

    private static List<String> servedSince(int before) {
        // Copied first, so requests served later don't shift the sublist. Entries read like "200
        // templates/update_index.txt", and before must not exceed the count.
        List<String> served = new ArrayList<>(storage.server.served());
        return served.subList(before, served.size());
    }

    @Test
    public void firstRunImportsData2AndTheQueuedWorkCachesItsTemplates() throws Exception {
        // With empty tables, this single call must produce exactly the four rows checked below.
        repository.downloadTemplateData();

        Map<Long, Picture> rows = rowsWhen(map -> map.size() == 4);
        Picture cat = rows.get(2L);
        assertEquals("Cat", cat.getDescription());
        assertTrue(cat.isHidden());
        assertEquals(15, cat.getUnlockPrice());
        assertEquals(0xff8e24aa, cat.getColor());
        assertEquals(90, rows.get(3L).getTimeLimitSeconds());
        assertEquals(30, rows.get(3L).getExtraSeconds());
        Picture boat = rows.get(4L);
        assertEquals(3, boat.getRating());
        assertEquals(0, boat.getTimeLimitSeconds());
        assertEquals(Color.BLACK, boat.getColor());

        // the cache work waits its 10 s delay, then fetches every new template (batch of 10 on an empty cache)
        assertFalse(cache.contains(name(1)));
        waitFor(() -> cache.contains(name(1)) && cache.contains(name(2)) && cache.contains(name(3)) && cache.contains(name(4)));
    }

    @Test
    public void updateCheckImportsNewerFilesInOrderAndV2KeepingProgress() throws Exception {
        // Row 1 starts at updateNumber 0 with pixels {1, 2, 3}. Every update is therefore newer,
        // and those pixels stand for saved progress.
        background(() -> dao.insertAll(Arrays.asList(picture(1, new byte[]{1, 2, 3}, false, 0))));
        repository.checkForUpdates(preferences);

        // Rows appear in stages, so the wait is for the final state: row 1 renamed and row 5
        // carrying update 2.
        Map<Long, Picture> rows = rowsWhen(map -> map.size() == 4 && "Red Heart".equals(map.get(1L).getDescription())
                && map.containsKey(5L) && map.get(5L).getUpdateNumber() == 2);
        // The flag is written apart from the rows, so it gets its own wait.
        waitFor(() -> preferences.getBoolean("update_to_v2_loaded", false));
        assertEquals("Gold Star", rows.get(5L).getDescription());
        assertTrue(rows.get(6L).isHidden());
        assertEquals("Rocket", rows.get(7L).getDescription());
        // Pixels and updatedAt come through the update as inserted, while description and colour
        // come from the files.
        assertArrayEquals(new byte[]{1, 2, 3}, rows.get(1L).getPixels());
        assertEquals(42, rows.get(1L).getUpdatedAt());
        assertEquals(0xffc62828, rows.get(1L).getColor());
        List<String> served = servedSince(0);
        // Order is checked in the server's request log: UPD0000001 must be served before
        // UPD0000002.
        assertTrue(served.indexOf("200 templates/UPD0000001.csv") < served.indexOf("200 templates/UPD0000002.csv"));
    }

    @Test
    public void indexEqualToTheStoredUpdateFetchesNothing() throws Exception {
        // The stored row already carries update 2, so the index should trigger no download.
        background(() -> dao.insertAll(Arrays.asList(picture(1, new byte[0], false, 2))));
        int before = storage.server.served().size();
        repository.checkForUpdates(preferences);

        // An absence can't be awaited. After the index is served, the sleep gives any follow-up
        // request time to arrive before the log is compared.
        waitFor(() -> servedSince(before).contains("200 templates/update_index.txt"));
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(Arrays.asList("200 templates/update_index.txt"), servedSince(before));
        // The inserted row is still the only one, and the v2 flag was never set.
        assertEquals(1, background(() -> dao.getAll()).size());
        assertFalse(preferences.getBoolean("update_to_v2_loaded", false));
    }

    @Test
    public void bannersAreDeliveredAndAMissingListIsOnlyLogged() throws Exception {
        // await waits until the LiveData holds a non-null list.
        List<BannerAd> banners = await(repository.loadBannerAds(), list -> list != null);
        assertEquals(2, banners.size());
        assertEquals("banner2.png", banners.get(1).getImageUrl());
        assertEquals("https://www.example.org/puzzles", banners.get(1).getLink());
        assertEquals("market://details?id=org.example.puzzles", banners.get(1).getPlayLink());

        // A second server over an empty folder answers 404. storage.url stays pointed at it for
        // the rest of this test, and the next setUp points it back.
        StorageServer empty = StorageServer.start(folder.newFolder(), 0);
        try {
            System.setProperty("storage.url", empty.url());
            LiveData<List<BannerAd>> none = repository.loadBannerAds();
            waitFor(() -> empty.served().contains("404 banner/ad_list.txt"));
            Thread.sleep(300);
            waitFor(() -> true);
            // A missing list leaves the LiveData without a value and does not throw.
            assertNull(none.getValue());
        } finally {
            // In finally, so the server stops even when an assertion fails.
            empty.stop();
        }
    }

    @Test
    public void completingAPictureRefillsTheCacheWithABatchOfFiveMissingTemplates() throws Exception {
        List<Picture> pictures = new ArrayList<>();
        for (long number = 1; number <= 7; number++) {
            // Rows 1 to 7 are unstarted, with empty pixels.
            pictures.add(picture(number, new byte[0], false, 0));
        }
        Picture completed = picture(8, new byte[]{1}, true, 0);
        pictures.add(completed);
        background(() -> dao.insertAll(pictures));
        // Empty files under names 7 and 8 mark those templates as cached. addFile registers a file
        // already placed in the cache directory.
        for (long number : new long[]{7, 8}) {
            File file = cache.getFile(name(number));
            assertTrue(file.createNewFile());
            cache.addFile(file);
        }

        repository.onPuzzleCompleted(completed);

        // newest unstarted first, 7 already cached: 6 to 2 are fetched, the batch ends before 1
        waitFor(() -> cache.size() == 6);
        // The completed picture's entry has been removed, so the six entries are exactly 2 to 7.
        assertFalse(cache.contains(name(8)));
        for (long number = 2; number <= 7; number++) {
            assertTrue(cache.contains(name(number)));
        }
        assertFalse(cache.contains(name(1)));
        // Template 6 is a real image fetched from the server. It decodes to a 12-pixel-wide bitmap
        // with the expected colour at (4, 1).
        byte[] bmp = Files.readAllBytes(cache.getFile(name(6)).toPath());
        Bitmap fish = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        assertEquals(12, fish.getWidth());
        assertEquals(Color.rgb(30, 136, 229), fish.getPixel(4, 1));
    }
}
