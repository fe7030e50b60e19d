package com.espressif.espblufi.communication;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.espressif.espblufi.communication";

  public static final String BUILD_TYPE = "debug";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 3;

  public static final String VERSION_NAME = "2.0.0";

  /**
   * Parsed from a string literal, so this always evaluates to true.
   */
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
