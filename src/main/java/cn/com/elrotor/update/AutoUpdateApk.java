package cn.com.elrotor.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Observable;

/**
 * Asks the portal for the newest version of the app; when it is not the installed one, downloads
 * its apk and tells the observers "autoupdate_got_update". Any failure stays silent.
 */
public class AutoUpdateApk extends Observable {
    public static final String AUTOUPDATE_GOT_UPDATE = "autoupdate_got_update";
    private static final String UPDATE_URL = "http://app.newsportal.example/client/cs/update.php?version=";

    private static boolean mobileUpdates = false;

    private final Context context;
    private UpdateInfo updateInfo;

    public AutoUpdateApk(Context context) {
        this.context = context;
    }

    /** Allows checking and downloading over mobile data, not only over wifi. */
    public static void enableMobileUpdates() {
        mobileUpdates = true;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void checkUpdatesManually() {
        new Thread() {
            public void run() {
                try {
                    check();
                } catch (Exception e) {
                    // no update this time
                }
            }
        }.start();
    }

    private void check() throws Exception {
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (net == null || (net.getType() != ConnectivityManager.TYPE_WIFI && !mobileUpdates)) {
            return;
        }
        String current = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        // The answer is two lines, the newest version name and its apk's URL, or nothing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new URL(UPDATE_URL + Uri.encode(current)).openStream(), "UTF-8"));
        String version = reader.readLine();
        String apkUrl = reader.readLine();
        reader.close();
        if (version == null || apkUrl == null || version.trim().equals(current)) {
            return;
        }
        File apk = new File(context.getExternalFilesDir(null), "update-" + version.trim() + ".apk");
        InputStream in = new URL(apkUrl.trim()).openStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        updateInfo = new UpdateInfo(version.trim(), apk.getAbsolutePath());
        setChanged();
        notifyObservers(AUTOUPDATE_GOT_UPDATE);
    }
}
