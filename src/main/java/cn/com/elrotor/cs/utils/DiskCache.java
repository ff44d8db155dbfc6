/*
 * Defines a disk cache keyed by string: store a stream under a key, then check, open or locate it,
 * and invalidate, clean up or clear entries.
 */
package cn.com.elrotor.cs.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for writing cache to disk
 */
public interface DiskCache {
    public File getFile(String cacheKey);
    public InputStream getInputStream(String cacheKey) throws IOException;
    public boolean exists(String cacheKey);
    public void store(String cacheKey, InputStream in);
    public void invalidate(String cacheKey);
    public void cleanup();
    public void clear();
}
