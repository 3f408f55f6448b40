package no.syrorix.skanpark;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "no.syrorix.skanpark";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.1.0-345d0";
    public static final int VERSION_CODE = 1100;
}
