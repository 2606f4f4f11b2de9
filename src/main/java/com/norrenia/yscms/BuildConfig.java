package com.norrenia.yscms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean ENVIRONMENT = false;
  public static final String APPLICATION_ID = "com.norrenia.yscms";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 27428;
  public static final String VERSION_NAME = "1.1";
  public static final String BUILD_TYPE = "release";
}
