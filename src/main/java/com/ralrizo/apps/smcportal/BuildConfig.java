package com.ralrizo.apps.smcportal;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ralrizo.apps.smcportal";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String VERSION_NAME = "1.9.3";
    public static final int VERSION_CODE = 17;
}
