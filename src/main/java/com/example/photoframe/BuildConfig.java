package com.example.photoframe;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.syrovio.studio.eid.mubarak.photo.frames";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "EidMubarak";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "4.2";
  public static final String app_id = "205522070";
}
