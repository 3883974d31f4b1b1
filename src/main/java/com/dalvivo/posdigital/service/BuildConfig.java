package com.dalvivo.posdigital.service;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvivo.posdigital.service";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.2.1";
  public static final String APP_DYNAMICS_KEY = "YOUR_APP_DYNAMICS_KEY";
  public static final String BUILD_DATETIME = "2023-10-27 10:22 ";
}
