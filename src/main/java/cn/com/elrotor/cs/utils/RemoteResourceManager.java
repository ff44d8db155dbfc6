/*
 * Fetches remote resources over HTTP on two worker threads, saves each one into a DiskCache under
 * its Uri string, then notifies observers with that Uri. mPending keeps at most one download per
 * Uri in flight. Observers are notified after every finished request, successful or not, so they
 * check the cache through getInputStream. ResourceRequestObserver filters the notifications down
 * to one Uri.
 */
package cn.com.elrotor.cs.utils;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads remote resources into a DiskCache and tells its observers, with the Uri, when a
 * request is done.
 */
public class RemoteResourceManager extends Observable {

    private final DiskCache mDiskCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Set<Uri> mPending = new HashSet<Uri>();

    /** Throws IllegalStateException when external storage is unavailable. */
    public RemoteResourceManager(String cacheName) {
        this(new BaseDiskCache(cacheName));
    }

    public RemoteResourceManager(DiskCache cache) {
        mDiskCache = cache;
    }

    /** Throws IOException for a resource the cache does not hold. */
    public InputStream getInputStream(Uri uri) throws IOException {
        return mDiskCache.getInputStream(uri.toString());
    }

    /** Downloads the resource off the calling thread, then notifies the observers. */
    public void request(final Uri uri) {
        synchronized (mPending) {
            // A Uri already being fetched is not queued again; its observers still hear when the
            // first download ends.
            if (!mPending.add(uri)) {
                return;
            }
        }
        mExecutor.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    try {
                        // Any status other than 200 stores nothing, so the cache keeps whatever it
                        // held before.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = conn.getInputStream();
                            mDiskCache.store(uri.toString(), in);
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    // the observers then find nothing in the cache
                }
                synchronized (mPending) {
                    // Removed before notifying, so an observer may call request again for the same
                    // Uri.
                    mPending.remove(uri);
                }
                // Observable ignores notifyObservers unless setChanged was called first; observers
                // run on this worker thread, not the UI thread.
                setChanged();
                notifyObservers(uri);
            }
        });
    }

    public void clear() {
        mDiskCache.clear();
    }

    public void shutdown() {
        // shutdownNow interrupts running downloads and drops queued ones; a later request call is
        // rejected by the executor.
        mExecutor.shutdownNow();
    }

    public File getDirectory() {
        // Only a BaseDiskCache has a folder; any other cache gives null.
        return mDiskCache instanceof BaseDiskCache ? ((BaseDiskCache) mDiskCache).getDirectory() : null;
    }

    public static abstract class ResourceRequestObserver implements Observer {

        private final Uri mRequestUri;

        public ResourceRequestObserver(Uri requestUri) {
            mRequestUri = requestUri;
        }

        public void update(Observable observable, Object data) {
            if (mRequestUri.equals(data)) {
                requestReceived(observable, mRequestUri);
            }
        }

        public abstract void requestReceived(Observable observable, Uri uri);
    }
}
