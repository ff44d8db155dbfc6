package cn.com.elrotor.cs4android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
