/*
 * Fixed build facts for a release build: debug and testing flags off, the application id, version
 * code 31 and version name.
 */
package com.mivara.homemerchant;

public final class AppBuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivara.homemerchant";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.6.4";
  public static final boolean IS_TESTING = false;
}
