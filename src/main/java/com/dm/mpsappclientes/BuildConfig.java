package com.dm.mpsappclientes;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String SERVER_IP = "http://cloud.server.example:81/clientes/app/";
  public static final String APPLICATION_ID = "com.dm.mpsappclientes.mps";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "mps";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.3";
}
