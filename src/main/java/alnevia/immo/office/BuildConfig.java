package alnevia.immo.office;

public final class BuildConfig {
    public static final String APPLICATION_ID = "alnevia.immo.office";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 2024012301;
    public static final String VERSION_NAME = "3.3.1";
}
