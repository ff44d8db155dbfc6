/*
 * Implements DiskCache as permanently empty: nothing is stored, every lookup misses, and the
 * clearing calls do nothing.
 */
package cn.com.elrotor.cs.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A cache that holds nothing, used when there is no external storage.
 */
public class NullDiskCache implements DiskCache {

    public File getFile(String cacheKey) {
        return null;
    }

    public InputStream getInputStream(String cacheKey) throws IOException {
        // Throws the same exception type a missing file gives, so callers treat it as an ordinary
        // cache miss.
        throw new FileNotFoundException(cacheKey);
    }

    public boolean exists(String cacheKey) {
        return false;
    }

    public void store(String cacheKey, InputStream in) {
    }

    public void invalidate(String cacheKey) {
    }

    public void cleanup() {
    }

    public void clear() {
    }
}
