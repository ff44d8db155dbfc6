/*
 * Keeps one file per string key in a folder under external storage. Each download is written to a
 * side file that is renamed into place only once it is complete. Every method reaches its file
 * through getFile, so store, exists, getInputStream and invalidate always agree on which file
 * belongs to a key. cleanup removes side files left by interrupted writes, and clear empties the
 * folder.
 */
package cn.com.elrotor.cs.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A cache of files in a folder on external storage, one file per key.
 */
public class BaseDiskCache implements DiskCache {

    private final File mStorageDirectory;

    /** Throws IllegalStateException when external storage is not mounted or the folder can't be made. */
    public BaseDiskCache(String dirName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IllegalStateException("external storage is not mounted");
        }
        mStorageDirectory = new File(Environment.getExternalStorageDirectory(), "cs4android/" + dirName);
        // An existing folder is reused; mkdirs runs only when the folder is missing, and it also
        // creates the cs4android parent.
        if (!mStorageDirectory.isDirectory() && !mStorageDirectory.mkdirs()) {
            throw new IllegalStateException("can't create " + mStorageDirectory);
        }
    }

    public File getDirectory() {
        return mStorageDirectory;
    }

    public File getFile(String cacheKey) {
        // The name is the key's hash in hex plus the key's length, so any key becomes a valid file
        // name: the key abc gives 17862_3.
        return new File(mStorageDirectory, Integer.toHexString(cacheKey.hashCode()) + "_" + cacheKey.length());
    }

    public InputStream getInputStream(String cacheKey) throws IOException {
        return new FileInputStream(getFile(cacheKey));
    }

    public boolean exists(String cacheKey) {
        return getFile(cacheKey).exists();
    }

    public void store(String cacheKey, InputStream in) {
        File file = getFile(cacheKey);
        // Writing to name.part keeps exists and getInputStream, which look only at the final name,
        // from seeing a file that is still being written.
        File part = new File(file.getPath() + ".part");
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            part.renameTo(file);
        } catch (IOException e) {
            // A failed read or write drops the partial file and leaves any earlier entry for the
            // key unchanged.
            part.delete();
        }
    }

    public void invalidate(String cacheKey) {
        getFile(cacheKey).delete();
    }

    public void cleanup() {
        File[] files = mStorageDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".part")) {
                    f.delete();
                }
            }
        }
    }

    public void clear() {
        File[] files = mStorageDirectory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
