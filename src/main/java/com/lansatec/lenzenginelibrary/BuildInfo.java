/*
 * Fixed build metadata for a release build; TransferInfoActivity reads BUILD_TYPE from here, and
 * the version values repeat those in ApiEndpoints.
 */
package com.lansatec.lenzenginelibrary;

/**
 * 构建信息常量
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lansatec.lenzenginelibrary";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 130;
    public static final String VERSION_NAME = "1.3.0";
    public static final boolean ENABLED = true;
}
