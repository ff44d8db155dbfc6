package cn.com.elrotor.countly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * Device facts sent with the statistics events. Never null: a null value would drop the fields
 * after it from an event.
 */
class DeviceInfo {

    static String getUDID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Concatenation turns a null ANDROID_ID into "null", so a UUID is always returned, and the
        // same id always gives the same name-based UUID.
        return UUID.nameUUIDFromBytes(("" + androidId).getBytes()).toString();
    }

    static String getOS() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    static String getOSVersion() {
        return "" + Build.VERSION.RELEASE;
    }

    static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels, for example "480*800".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** "WIFI" or "MOBILE" for the active network, or "NONE" when offline. */
    static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The "" prefix turns a null operator name into "null", so no null reaches the event.
        return "" + tm.getNetworkOperatorName();
    }
}
