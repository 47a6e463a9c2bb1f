package conn.owner.yi_qizhuang;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "conn.owner.yi_qizhuang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armv7";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "";
}
