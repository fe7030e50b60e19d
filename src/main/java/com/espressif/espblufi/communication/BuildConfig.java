package com.espressif.espblufi.communication;

public final class BuildConfig {
  public static final String b = "com.espressif.espblufi.communication";

  public static final String c = "debug";

  public static final String d = "";

  public static final int e = 3;

  public static final String f = "2.0.0";

  /**
   * Parsed from a string literal, so this always evaluates to true.
   */
  public static final boolean a = Boolean.parseBoolean("true");
}
