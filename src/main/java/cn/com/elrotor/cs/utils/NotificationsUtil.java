package cn.com.elrotor.cs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * Provides helper methods for displaying Toasts
 */
public class NotificationsUtil {
    private static final String TAG = "NotificationsUtil";

    private static final boolean DEBUG = Preferences.DEBUG;

    /**
     * Displays a Toast for a short period of time describing the exception given.
     *
     * @param context A context to create the Toast with.
     * @param e The exception to get the failure reason from. This parameter may be null.
     */
    public static void ToastReasonForFailure(Context context, Exception e) {
        // This logs even when e is null.
        if (DEBUG) {
            Log.d(TAG, "Toasting for exception: ", e);
        }

        // Nothing is shown for a null exception or one without a message, so some failures pass
        // silently.
        if (e != null) {
        	if(!TextUtils.isEmpty(e.getMessage())){
	            String message = e.getMessage();
	            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        	}
        }
    }

    /**
     * Displays a Toast for a short period of time describing the message given.
     *
     * @param context A context to create the Toast with.
     * @param message The message to display. This parameter may be null.
     */
    public static void ToastMessage(Context context, String message) {
        // An empty but non-null message still shows an empty toast.
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

}
