package com.sec.android.app.safetyassurance;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.sec.android.app.safetyassurance";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "lightOpenWQHD";
  public final static String FLAVOR_region = "open";
  public final static String FLAVOR_theme = "light";
  public final static String FLAVOR_dpi = "WQHD";
  public final static int VERSION_CODE = 1;
  public final static String VERSION_NAME = "";
}
