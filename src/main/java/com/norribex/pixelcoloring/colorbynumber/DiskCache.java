package com.norribex.pixelcoloring.colorbynumber;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Index of files in one directory, keyed by file name, with a running byte total. Adding a file
 * trims the cache once the total reaches maxSize.
 */
public class DiskCache {
    /** Map of the key, CacheEntry pairs */
    private final Map<String, CacheEntry> entries = new LinkedHashMap<>(30, 0.75f, false);

    /** Total amount of space currently used by the cache in bytes. */
    private long currentSize = 0;

    /** The root directory to use for the cache. */
    private final DirectoryProvider directoryProvider;

    /** The maximum size of the cache in bytes. */
    private final int maxSize;

    public interface DirectoryProvider {
        File get();
    }

    /**
     * The default limit is 6 * 1024 * 1024 = 6,291,456 bytes.
     */
    public DiskCache(File rootDirectory) {
        this(rootDirectory, 6 * 1024 * 1024);
    }

    public DiskCache(final File rootDirectory, int maxCacheSizeInBytes) {
        this.directoryProvider = new DirectoryProvider() {
            @Override
            public File get() {
                return rootDirectory;
            }
        };
        this.maxSize = maxCacheSizeInBytes;
    }

    /**
     * Keeps currentSize equal to the sum of entry sizes. Replacing a 100-byte entry with a
     * 150-byte one adds 50.
     */
    private void putEntry(String key, CacheEntry entry) {
        if (!entries.containsKey(key)) {
            currentSize += entry.size;
        } else {
            CacheEntry oldEntry = entries.get(key);
            currentSize += (entry.size - oldEntry.size);
        }
        entries.put(key, entry);
    }

    private void removeEntry(String key) {
        CacheEntry entry = entries.remove(key);
        if (entry != null) {
            currentSize -= entry.size;
        }
    }

    /**
     * Needs both the index entry and the file on disk. A file removed outside the cache reads as
     * absent, but it is still counted by size().
     */
    public boolean contains(String key) {
        if (entries.containsKey(key)) {
            return getFile(key).exists();
        }
        return false;
    }

    /**
     * Counts entries, not bytes; DataRepository compares this with 30.
     */
    public int size() {
        return entries.size();
    }

    public synchronized void addFile(File file) {
        CacheEntry entry = new CacheEntry(file.getName());

        entry.size = file.length();
        putEntry(entry.name, entry);
        trimToSize();
    }

    /**
     * The key is used unchanged as the file name under the root directory.
     */
    public File getFile(String key) {
        File root = directoryProvider.get();
        return new File(root, fileNameFor(key));
    }

    private String fileNameFor(String key) {
        return key;
    }

    /**
     * Indexes existing files at startup. A missing directory is only created, leaving the index
     * empty. Running it again does not double count, because putEntry adjusts by the size
     * difference.
     */
    public synchronized void initialize() {
        File rootDirectory = directoryProvider.get();
        if (!rootDirectory.exists()) {
            if (!rootDirectory.mkdirs()) {
                Log.d("DiskBasedCache", "Unable to create cache dir");
            }
            return;
        }
        File[] files = rootDirectory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            CacheEntry entry = new CacheEntry(file.getName());
            entry.size = file.length();
            putEntry(entry.name, entry);
        }
    }

    /**
     * The index entry is dropped even if the file could not be deleted.
     */
    public synchronized void remove(String key) {
        boolean deleted = getFile(key).delete();
        removeEntry(key);
        if (!deleted) {
            Log.d("DiskBasedCache", "Could not delete cache entry");
        }
    }

    /**
     * Deletes in ascending name order until the total falls below 90% of maxSize. With the default
     * limit it stops under 5,662,310 bytes. Zero-padded names make lower numbers go first, and the
     * file just added can be deleted too. Each file goes through remove, so a failed delete still
     * drops the entry and its bytes from currentSize.
     */
    private void trimToSize() {
        if (currentSize < maxSize) {
            return;
        }
        List<String> keys = new ArrayList<>(entries.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Sort by name
                return s1.compareTo(s2);
            }
        });

        for (String key : keys) {
            remove(key);
            if (currentSize < maxSize * 0.9f) {
                break;
            }
        }
    }

    static class CacheEntry {

        final String name;
        long size;

        private CacheEntry(String name) {
            this.name = name;
        }
    }
}
