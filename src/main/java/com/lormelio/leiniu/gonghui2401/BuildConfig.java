package com.lormelio.leiniu.gonghui2401;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lormelio.leiniu.gonghui2401";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ad_leiniu_gonghui_2401";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "1.0.72";
}
