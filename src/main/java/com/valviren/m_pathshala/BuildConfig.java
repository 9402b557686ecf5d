package com.valviren.m_pathshala;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valviren.m_pathshala.modern_indian";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "modernindian";
  public static final int VERSION_CODE = 53;
  public static final String VERSION_NAME = "1.5-modern_indian";
}
