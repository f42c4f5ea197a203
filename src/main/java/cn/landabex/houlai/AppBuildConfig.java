/*
 * Build constants for a non-debug release build: application id, build type, flavor, version code
 * 14 and version name 1.2.
 */
package cn.landabex.houlai;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.landabex.houlai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultConfig";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.2";
}
