package net.zalralio.moon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.zalralio";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20211001;
  public static final String VERSION_NAME = "5.0.1 Lite";
}
