package cn.com.elrotor.cs4android;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity, TabHost and TabSpec shadows keep tab specs without starting the tabs'
 * activities. These empty shadows take their place, so the framework's real code hosts the tabs
 * as on a device. Registered in robolectric.properties.
 */
public class RealTabs {

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** The host has no system context; no tab activity is an SDK sandbox activity. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
