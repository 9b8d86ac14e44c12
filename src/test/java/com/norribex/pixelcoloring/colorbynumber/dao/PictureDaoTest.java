/*
 * Writes Picture rows through the Room DAO of the app's database and reads them back. It checks
 * column mapping, replace-on-insert, update, unlock, the maximum update number, the order of
 * unstarted pictures and the LiveData lists. Each test starts from emptied tables. Blocking DAO
 * calls go through TestUtil.background, and LiveData queries go through await, which pumps the
 * main looper until a matching value arrives.
 */
package com.norribex.pixelcoloring.colorbynumber.dao;

import static com.norribex.pixelcoloring.colorbynumber.TestUtil.await;
import static com.norribex.pixelcoloring.colorbynumber.TestUtil.background;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norribex.pixelcoloring.colorbynumber.AppDatabase;
import com.norribex.pixelcoloring.colorbynumber.AppDatabase_Impl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureDaoTest {
    private PictureDao dao;

    @Before
    public void setUp() throws Exception {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Fails early if getInstance does not return the Room-generated implementation.
        assertTrue(database instanceof AppDatabase_Impl);
        // The tables are cleared off the main thread, because the same database instance serves
        // every test in the run.
        background(database::clearAllTables);
        dao = database.drawDao();
    }

    /** Every field distinct, so a column written or read in the wrong place shows. */
    static Picture full(long id) {
        // 20_000_000_000L does not fit in an int, so a long column read as int would fail.
        // 0x80FF0000 is a negative int, so it also checks sign handling.
        return new Picture(id, 1000 + id, "title" + id, "desc" + id, new byte[]{1, 2, (byte) id}, 7000 + id, true, "tag" + id,
                9, 10, 11, 12, 13, false, true, 16, 17, 18, 19, 20_000_000_000L, 21, true, false, 0x80FF0000);
    }

    static Picture plain(long id, long number, int updateNumber, boolean completed, int coloredCells) {
        // Title, pixels and shareFileName are null here. The sixth argument, which the test
        // comment below treats as last_update, reuses the id.
        Picture picture = new Picture(id, number, null, "d" + id, null, id, completed, null, 0, 0, 0, coloredCells, 0,
                false, false, updateNumber, 0, 0, 0, 0, 0, false, false, 0);
        return picture;
    }

    @Test
    public void everyColumnSurvivesTheRoundTrip() throws Exception {
        Picture written = full(5);
        Picture nulls = plain(6, 6, 0, false, 0);
        background(() -> dao.insertAll(Arrays.asList(written, nulls)));

        // get(0) expects getAll to return picture 5 before picture 6.
        Picture read = background(() -> dao.getAll()).get(0);
        assertEquals(written, read);
        assertEquals(0x80FF0000, read.color);
        assertFalse(read.timeForAdAvailable);
        assertTrue(read.timeForCoinAvailable);
        assertEquals(20_000_000_000L, read.elapsedSeconds);
        assertArrayEquals(new byte[]{1, 2, 5}, read.pixels);

        // The p != null condition skips any null delivered before the row is found.
        Picture readNulls = await(dao.getById(6), p -> p != null);
        assertNull(readNulls.title);
        assertNull(readNulls.pixels);
        assertNull(readNulls.shareFileName);
        // getByName looks the row up by its title, "title5".
        assertEquals(written, await(dao.getByName("title5"), p -> p != null));
    }

    @Test
    public void insertAllReplacesUpdateRewritesAndUnlockClearsBothLocks() throws Exception {
        background(() -> dao.insertAll(Arrays.asList(full(1))));
        Picture again = full(1);
        again.description = "replaced";
        // Inserting the same id again replaces the row: the size stays 1 and the description is
        // the new one.
        background(() -> dao.insertAll(Arrays.asList(again)));
        List<Picture> all = background(() -> dao.getAll());
        assertEquals(1, all.size());
        assertEquals("replaced", all.get(0).description);

        again.locked = true;
        background(() -> dao.update(again));
        assertTrue(background(() -> dao.getAll()).get(0).locked);

        // unlock takes only the id and must clear both flags, locked and hidden.
        background(() -> dao.unlock(1));
        Picture unlocked = background(() -> dao.getAll()).get(0);
        assertFalse(unlocked.locked);
        assertFalse(unlocked.hidden);
    }

    @Test
    public void maxUpdateNumberAndUnstartedOrder() throws Exception {
        // On an empty table the query gives 0, not null, so the Integer cast does not throw.
        assertEquals(0, (int) background(() -> dao.getMaxUpdateNumber()));
        // Update numbers are 3, 7, 5, 1 and 2, so the maximum is 7. Picture 3 is completed and
        // picture 4 has coloured cells, which leaves 1, 2 and 5 (numbers 10, 20, 50) as unstarted.
        background(() -> dao.insertAll(Arrays.asList(plain(1, 10, 3, false, 0), plain(2, 20, 7, false, 0),
                plain(3, 30, 5, true, 0), plain(4, 40, 1, false, 2), plain(5, 50, 2, false, 0))));
        assertEquals(7, (int) background(() -> dao.getMaxUpdateNumber()));

        List<Picture> unstarted = background(() -> dao.getUnstarted(2));
        // With limit 2, the expected 5 then 2 is the highest numbers first, 50 then 20.
        assertEquals(Arrays.asList(5L, 2L), Arrays.asList(unstarted.get(0).id, unstarted.get(1).id));
        // In SQLite a LIMIT of -1 means no limit, so all three unstarted pictures come back.
        assertEquals(3, background(() -> dao.getUnstarted(-1)).size());
    }

    @Test
    public void liveListsDeliverAndFollowWrites() throws Exception {
        background(() -> dao.insertAll(Arrays.asList(plain(1, 10, 0, false, 0), plain(2, 20, 0, true, 3),
                plain(3, 30, 0, false, 4))));
        // getAllLive lists every picture, highest number first.
        assertEquals(Arrays.asList(30L, 20L, 10L), numbers(await(dao.getAllLive(), l -> l.size() == 3)));
        // Picture 2 is completed, so only numbers 30 and 10 remain.
        assertEquals(Arrays.asList(30L, 10L), numbers(await(dao.getUncompleted(), l -> l.size() == 2)));
        // last_update is the id here: newest first, and completed last in the second list
        assertEquals(Arrays.asList(30L, 20L), numbers(await(dao.getColored(), l -> l.size() == 2)));
        assertEquals(Arrays.asList(30L, 20L), numbers(await(dao.getColoredCompletedLast(), l -> l.size() == 2)));

        // Picture 4 has one coloured cell and the largest last_update (40), so it must appear
        // first in both lists.
        background(() -> dao.insertAll(Arrays.asList(plain(4, 40, 0, false, 1))));
        assertEquals(Arrays.asList(40L, 30L, 20L), numbers(await(dao.getColored(), l -> l.size() == 3)));
        assertEquals(Arrays.asList(40L, 30L, 20L), numbers(await(dao.getColoredCompletedLast(), l -> l.size() == 3)));
    }

    /**
     * Reduces each picture to its number, so lists can be compared in order.
     */
    private static List<Long> numbers(List<Picture> pictures) {
        Long[] numbers = new Long[pictures.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = pictures.get(i).number;
        }
        return Arrays.asList(numbers);
    }
}
