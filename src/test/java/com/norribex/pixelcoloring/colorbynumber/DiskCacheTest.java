/*
 * Tests DiskCache's bookkeeping: indexing existing files on initialize, reporting a file deleted
 * outside the cache as missing, and trimming by name order once added bytes reach the byte limit.
 */
package com.norribex.pixelcoloring.colorbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, int size) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void indexesExistingFilesAndNoticesOutsideDeletes() throws IOException {
        write("0000001.bmp", 10);
        File second = write("0000002.bmp", 10);
        // A 1000-byte limit is far above the 20 bytes written, so initialize only indexes and
        // never trims.
        DiskCache cache = new DiskCache(folder.getRoot(), 1000);
        cache.initialize();
        assertEquals(2, cache.size());
        assertTrue(cache.contains("0000002.bmp"));

        assertTrue(second.delete());
        // contains also checks the disk, while size still counts the deleted entry, so the index
        // is not updated by that check.
        assertFalse(cache.contains("0000002.bmp"));
        assertEquals(2, cache.size());
        assertFalse(cache.contains("0000003.bmp"));
    }

    @Test
    public void trimsInNameOrderBelowNinetyPercent() throws IOException {
        // With a 100-byte limit and 30-byte files, three files (90 bytes) fit and the fourth makes
        // 120.
        DiskCache cache = new DiskCache(folder.getRoot(), 100);
        // Added out of name order: 0000003 goes in first yet survives, because eviction follows
        // names, not insertion order.
        cache.addFile(write("0000003.bmp", 30));
        cache.addFile(write("0000001.bmp", 30));
        cache.addFile(write("0000002.bmp", 30));
        assertEquals(3, cache.size());

        // 120 bytes reach the limit: without 0000001 90 are left, not below 90, so 0000002 goes too
        cache.addFile(write("0000004.bmp", 30));
        assertFalse(cache.contains("0000001.bmp"));
        assertFalse(cache.contains("0000002.bmp"));
        assertTrue(cache.contains("0000003.bmp"));
        assertTrue(cache.contains("0000004.bmp"));
        assertEquals(2, cache.size());
    }
}
