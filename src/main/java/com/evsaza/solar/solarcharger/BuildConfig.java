package com.evsaza.solar.solarcharger;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.evsaza.solar.solarcharger";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 78;

  public static final String VERSION_NAME = "6.6.7";
}
