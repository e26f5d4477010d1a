/*
 * Holds the build-variant configuration as static constants: the server root, derived service
 * URLs, on-device directory names, the log file name, registration and privacy links, and
 * broadcast action names. Most values are fixed strings or are built once from BuildConfig when
 * the class loads, and static getters return them unchanged. Only the server root, and the time
 * URL built from it, can vary at run time. The root comes from a Java system property that is read
 * once during class initialisation, so changing the property later has no effect.
 */
package arl.terminal.marinelogger;

public class FlavorSettings extends ServerFlavorSettings {
    // The Java system property "marinelogger.server" (e.g. the local server stand-in) overrides the root.
    private static final String targetServerPath = System.getProperty("marinelogger.server", "https://ml.vendor.example/");
    private static final String companySystemPath = "/ARL/.system";
    private static final String companyDirectory = "ARL";
    private static final String systemDirectory = ".system";
    /**
     * Plain concatenation, so the server root must end with a slash; the default root does, giving
     * a URL ending in api/mobile/time/.
     */
    private static final String arlTimeServerUrl = targetServerPath + "api/mobile/time/";
    /**
     * With FLAVOR_client "COYM" this is "coym"; getApplicationDirectory turns it back to upper
     * case.
     */
    private static final String appName = BuildConfig.FLAVOR_client.toLowerCase();
    private static final String log_file_name = "reefercontaineryardmonitor.log";
    /**
     * Must stay below appName: getApplicationDirectory reads appName during static initialisation,
     * and a field declared later would still be null there. With the current flavor this yields
     * "/ARL/COYM/.system".
     */
    private static final String applicationSystemPath = "/" + companyDirectory + "/" + FlavorSettings.getApplicationDirectory() + "/" + systemDirectory;

    //Register (for demo) config
    private static final String demoRegisterLink = "https://cloud.vendor.example/ml-plus/demo?code=%s&bo=prod&app=coym";
    private static final String freeSignUpRegisterLink = "";
    private final static String PRIVACY_POLICY_API_URL ="https://www.vendor.example/sites/default/files/file/Privacy.pdf";

    /**
     * Action names are prefixed with the application id, e.g.
     * "arl.terminal.reefercontaineryardmonitor.SYNC_SUCCESS".
     */
    private static final String intent_sync_success = BuildConfig.APPLICATION_ID + ".SYNC_SUCCESS";
    private static final String intent_api_version_update = BuildConfig.APPLICATION_ID + ".API_VERSION_UPDATE";
    private static final String intent_sync_error = BuildConfig.APPLICATION_ID + ".SYNC_ERROR";
    private static final String intent_sync_in_progress = BuildConfig.APPLICATION_ID + ".SYNC_IN_PROGRESS";
    private static final String intent_unauthorized = BuildConfig.APPLICATION_ID + ".INTENT_UNAUTHORIZED";
    private static final String intent_not_synced = BuildConfig.APPLICATION_ID + ".NOT_SYNCED";
    private static final String intent_sync_invalidate = BuildConfig.APPLICATION_ID + ".intents.sync.invalidate";

    public static String getServerApiPath() {
        return targetServerPath;
    }

    public static String getCompanySystemPath(){ return companySystemPath; }

    public static String getCompanyDirectory(){return companyDirectory; }

    public static String getSystemDirectory(){return systemDirectory; }

    public static String getArlTimeServerUrl(){return arlTimeServerUrl; }

    public static String getAppName() {
        return appName;
    }

    public static String getIntentApiVersionUpdate() { return intent_api_version_update; }
    public static String getIntentSyncSuccess() { return intent_sync_success; }
    public static String getIntentSyncError() { return intent_sync_error; }
    public static String getIntentSyncInProgress() { return intent_sync_in_progress; }
    public static String getIntentUnauthorized() { return intent_unauthorized; }
    public static String getIntentSyncNotSynced() { return intent_not_synced; }
    public static String getIntentSyncInvalidate() { return intent_sync_invalidate; }

    public static String getLogFileName(){
        return log_file_name;
    }

    public static String getApplicationSystemPath() {
        return applicationSystemPath;
    }
    public static String getApplicationDirectory(){
        return appName.toUpperCase();
    }

    public static String getDemoRegisterLink(){
        return demoRegisterLink;
    }
    public static String getFreeSignUpRegisterLink(){
        return freeSignUpRegisterLink;
    }
    public static String getPrivacyPolicyApiUrl() { return PRIVACY_POLICY_API_URL; }
}
