package net.lanranor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.lanranor.smwsp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2017121817;
  public static final String VERSION_NAME = "2.12.18.17";
  // Fields from the variant
  public static final boolean RESTFULL_LOG = false;
  public static final int PASSPORT_RPP_REQUEST = 500;
  public static final int RALF_RPP_REQUEST = 1000;
  public static final String ANALYTICS = "UA-000000000-0";
  public static final String RALF_ENDPOINT = "https://api.example/api/v1_1/event/";
  public static final String PASSPORT_ENDPOINT = "https://auth.example/";
  public static final String GIT_SHA_COMMIT = "e4d35ef";
  public static final String RALF_API_VERSION = "v1_1";
}
