package ctrip.business.config;

/** Stand-in for the host app's build settings. */
public class CtripConfig {
    // The host app sets these at start-up; the values here are placeholders.
    public static String VERSION = "1.0";
    public static String APP_ID = "5001";
    public static String SOURCEID = "8888";
}
