package com.galvotor.island.ohanacn;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galvotor.island.ohanacn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mybo";
  public static final int VERSION_CODE = 43878;
  public static final String VERSION_NAME = "2.5.0";
}
