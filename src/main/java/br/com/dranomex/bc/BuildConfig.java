package br.com.dranomex.bc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "br.com.dranomex.bc";
  public static final String BUILD_TYPE = "release";
  public static final String BC_VERSION = "000.235 20230217";
}
