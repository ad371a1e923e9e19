package com.oa.binary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.oa.Example_Client_App";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "binary";
  public static final int VERSION_CODE = 405273;
  public static final String VERSION_NAME = "1.0";
}
