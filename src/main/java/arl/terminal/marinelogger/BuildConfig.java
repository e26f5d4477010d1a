package arl.terminal.marinelogger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "arl.terminal.reefercontaineryardmonitor";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "COYMProd";

  public static final int VERSION_CODE = 205000999;

  public static final String VERSION_NAME = "2.50.0";

  public static final String FLAVOR_client = "COYM";

  public static final String FLAVOR_server = "Prod";
}
