package com.belbetro.jianduixiang;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belbetro.jianduixiang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 176;
  public static final String VERSION_NAME = "2.7.3.6";
  public static final boolean TEST_MODE = false;
}
