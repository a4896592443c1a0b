package com.alrenor.dig;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.alrenor.dig";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 28;
    public static final String VERSION_NAME = "0.28";

}
