package viva.ch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean IS_RELEASE = true;
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "viva.ch";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yingyongbao";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "1.3.7";
    public static final boolean LOG_DEBUG = false;
}
