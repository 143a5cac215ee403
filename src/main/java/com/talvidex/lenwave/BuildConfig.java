package com.talvidex.lenwave;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talvidex.lenwave";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "3.0.17";
  public static final String OAK = "YOUR_OAK_KEY";
}
