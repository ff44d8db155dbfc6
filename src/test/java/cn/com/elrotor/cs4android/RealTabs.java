package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabActivity, TabHost and TabSpec shadows keep tab specs without starting the tabs'
 * activities. These empty shadows take their place, so the framework's real code hosts the tabs
 * as on a device. Registered in robolectric.properties.
 */
public class RealTabs {

    /** A tab's activity answers the TabActivity that hosts it, as the framework sets it. */
    @Implements(Activity.class)
    public static class RealParent extends ShadowActivity {
        /**
         * ShadowActivity keeps its own parent, which is null for tab activities. In that case the
         * framework's mParent field, set when the host starts the tab, is used instead.
         */
        @Implementation
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    /**
     * These have no methods, so every call reaches the real framework code.
     */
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
            // Always false, so the tabs' intents take the ordinary start path.
            return false;
        }
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
