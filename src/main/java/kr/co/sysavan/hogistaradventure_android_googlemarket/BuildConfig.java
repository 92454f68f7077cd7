package kr.co.sysavan.hogistaradventure_android_googlemarket;

public final class BuildConfig {
    public static final String APPLICATION_ID = "kr.co.sysavan.hogistaradventure_android_googlemarket";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 309;
    public static final String VERSION_NAME = "3.09";
}
