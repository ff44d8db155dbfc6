package cn.com.elrotor.cs.utils;

/**
 * Build-wide switches and the values MainApplication fills in at start.
 */
public class Preferences {
    public static final boolean DEBUG = false;

    // This is the phone build: "CS-APHONE-" user agent, "cs-android-phone" statistics.
    public static final boolean ISPAD = false;

    // Set from the package's versionName in MainApplication.initLocalResources.
    public static String VERSION = "";

    /**
     * Empty until MainApplication sets it at start, like VERSION.
     */
    public static String DEVICE_UUID = "";
}
