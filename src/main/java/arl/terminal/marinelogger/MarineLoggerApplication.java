/*
 * Application object that keeps process-wide state and starts the app's background providers.
 * onCreate publishes the singleton and sets up the database manager, the device identity and a
 * logging crash handler. startServices is called separately and starts the time and location
 * providers. The current port call is cached in a field and mirrored to SharedPreferences as a
 * Base64 string so that it survives a restart. Settings are loaded lazily through SettingsService
 * and drive the feature checks, which fall back to defaults when no settings exist.
 * refreshSettings compares old and new settings to raise a flag that screens can read and clear.
 */
package arl.terminal.marinelogger;

import android.app.ActivityManager;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.db.source.DatabaseManager;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.services.SettingsService;
import arl.terminal.marinelogger.infrastructure.DatabaseHelper;
import arl.terminal.marinelogger.tools.Base64Serializer;

import com.zaldalor.shipping.android.ArlApplication;
import com.zaldalor.shipping.android.ioc.ArlServiceModule;
import com.zaldalor.shipping.android.ioc.DaggerArlComponent;
import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocationProvider;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.general.tools.DeviceIdentity;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarineLoggerApplication extends ArlApplication {

    /**
     * Set in onCreate right after super.onCreate(); getInstance returns null before then.
     */
    private static MarineLoggerApplication instance;
    private static final Logger logger = LoggerFactory.getLogger(MarineLoggerApplication.class);

    private static final String currentPortCallKey = "currentPortCall";
    /**
     * This field and the flags below live only in memory, unlike currentPortCall, so they return
     * to their defaults when the process restarts.
     */
    private Milestone lastLoggedMilestone;
    private PortCall currentPortCall;
    private boolean isNeedHistoryRefresh;
    private boolean isDemo = false;
    private boolean isNeedToRefreshActivity = false;
    private Setting settings;

    public MarineLoggerApplication() {
    }

    public static MarineLoggerApplication getInstance() {
        return instance;
    }

    public boolean getIsNeedHistoryRefresh() {
        return isNeedHistoryRefresh;
    }

    public void setIsNeedHistoryRefresh(boolean isNeedHistoryRefresh) {
        this.isNeedHistoryRefresh = isNeedHistoryRefresh;
    }

    public PortCall getCurrentPortCall() {
        // Lazily restores the port call from preferences. A missing entry or a failed
        // deserialisation is logged and leaves null, so the next call tries the read again.
        if(currentPortCall == null) {
            try {
                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("APPLICATION_STATE",Context.MODE_PRIVATE);
                String serializedPortCall = sharedPref.getString(currentPortCallKey, null);
                if(serializedPortCall != null) {
                    this.currentPortCall = (PortCall) Base64Serializer.fromString(serializedPortCall);
                } else {
                    logger.error("Cannot get current port call");
                }
            }
            catch(Exception e) {
                logger.error("Cannot get current port call ", e);
            }
        }
        return currentPortCall;
    }

    public void setCurrentPortCall(PortCall currentPortCall) {
        try{
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("APPLICATION_STATE",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // commit writes synchronously and reports success as a boolean; a failure is only
            // logged, never thrown.
            editor.putString(currentPortCallKey, Base64Serializer.toString(currentPortCall));
            boolean result = editor.commit();
            if(!result) {
                logger.error("Cannot set current port call");
            }
        }
        catch(Exception e) {
            logger.error("Cannot set current port call", e);
        }

        // The field is updated even when persisting failed, so memory and storage can then
        // disagree until the process restarts.
        this.currentPortCall = currentPortCall;
    }

    public Milestone getLastLoggedMilestone() {
        return lastLoggedMilestone;
    }

    public void setLastLoggedMilestone(Milestone lastLoggedMilestone) {
        this.lastLoggedMilestone = lastLoggedMilestone;
    }

    public boolean getIsDemo() {
        return isDemo;
    }

    public void setIsDemo(boolean demo) {
        isDemo = demo;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        //initializeDatabase
        DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()));

        //initializeDevice
        initializeDevice();

        // Setup handler for uncaught exceptions.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // If no earlier handler was installed, the exception is only logged.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Logs, then hands on to the earlier default handler, which ends the process.
            logger.error("Global handler", e);
            if (previousHandler != null)
                previousHandler.uncaughtException(thread, e);
        });

        // Called only for its side effect of creating the shared broadcast manager early; the
        // returned instance is discarded.
        LocalBroadcastManager.getInstance(this);
    }

    private static void initializeDevice(){
        DeviceIdentity.initialize(FlavorSettings.getCompanySystemPath());
    }

    public void startServices() {
        String systemPath = "";
        // Above Android Q the app-specific external files directory is used, giving "<external
        // files dir>/.system". Older versions use the fixed path from FlavorSettings, which is
        // "/ARL/COYM/.system" for this flavor.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File myExternalFilesDir = getApplicationContext().getExternalFilesDir("");
            systemPath = String.format(Locale.ROOT, "%1$s%2$s%3$s",myExternalFilesDir, File.separator, FlavorSettings.getSystemDirectory());
        } else {
            systemPath = FlavorSettings.getApplicationSystemPath();
        }

        try {
            ArlTimeAndLocationLoggerProvider.initialize(systemPath);

            ArlTimeProvider.create(this).timeServerUrl(FlavorSettings.getArlTimeServerUrl()).start();

            Setting settings = getSettings();
            Duration expirationTime;
            // Without stored settings, location data expires after a default of two hours.
            if (settings == null) {
                expirationTime = Duration.standardHours(2);
            }
            else {
                expirationTime = settings.getGpsDataExpirationInterval().toStandardDuration();
            }
            ArlLocationProvider.create(this)
                    .trustworthyAccuracyBound(25)
                    .locationFindInterval(Duration.standardMinutes(5))
                    .expirationTime(expirationTime)
                    .start();
        }
        catch (ForegroundServiceStartNotAllowedException exception) {
            // A refused start skips the remaining starts: if starting the time provider throws,
            // the location provider is never started. The error is printed, not rethrown.
            exception.printStackTrace();
        }
    }

    @Override
    protected void initialize() {
        // Builds the dependency graph with the server root from FlavorSettings, so an override of
        // that root through the system property also reaches the injected services.
        arlComponent = DaggerArlComponent.builder()
                .arlServiceModule(new ArlServiceModule(FlavorSettings.getServerApiPath(), this))
                .build();
    }

    public void resetCurrentPortCall()
    {
        // Goes through the same persistence path as any other value, so the stored entry is
        // overwritten as well as the field.
        setCurrentPortCall(null);
    }

    public Setting getSettings() {
        // A null result from the service is not cached, so each call queries again until settings
        // exist.
        if (settings == null)
            settings = new SettingsService(new SettingsDBRepository()).getSettings();

        return settings;
    }

    public void resetSettings() {
        // Drops the cache; the next getSettings call loads again through SettingsService.
        settings = null;
    }

    public void refreshSettings(Setting settings){
        // Each call starts from false, so a change flagged by an earlier call is lost if a later
        // call sees no difference before the flag is read. The flag is set when nothing was cached
        // or when any of the seven compared permissions differs, e.g. cloud sync switching from
        // allowed to not allowed.
        this.isNeedToRefreshActivity = false;

        if (this.settings == null)
            this.isNeedToRefreshActivity = true;
        else if(this.settings.isAllowSyncToCloud() != settings.isAllowSyncToCloud() ||
                this.settings.isAllowExportToPDFOnDevice() != settings.isAllowExportToPDFOnDevice() ||
                this.settings.isAllowMilestonesComments() != settings.isAllowMilestonesComments() ||
                this.settings.isAllowPhotoLogging() != settings.isAllowPhotoLogging() ||
                this.settings.getEnablePortCalls() != settings.isEnablePortCalls() ||
                this.settings.isAllowExportToCSVOnDevice() != settings.isAllowExportToCSVOnDevice() ||
                this.settings.isAllowExportToZipOnDevice() != settings.isAllowExportToZipOnDevice()){
            this.isNeedToRefreshActivity = true;
        }
        // The new settings replace the cache unconditionally, even when no permission changed.
        this.settings = settings;
    }

    public boolean isFreeVersion(){
        Setting settings = getSettings();
        // No settings counts as the free version; otherwise the free version means cloud sync is
        // not allowed.
        if (settings == null) return true;
        return !settings.isAllowSyncToCloud();
    }

    public boolean isEnablePortCalls(){
        Setting settings = getSettings();
        // Port calls default to enabled without settings, while the three export checks below
        // default to disallowed.
        if (settings == null) return true;

        return settings.isEnablePortCalls();
    }

    public boolean isAllowExportToPDF(){
        Setting settings = getSettings();
        if (settings == null) return false;

        return settings.isAllowExportToPDFOnDevice();
    }

    public boolean isAllowExportToCSV(){
        Setting settings = getSettings();
        if (settings == null) return false;

        return settings.isAllowExportToCSVOnDevice();
    }

    public boolean isAllowExportToZip(){
        Setting settings = getSettings();
        if (settings == null) return false;

        return settings.isAllowExportToZipOnDevice();
    }

    public boolean isNeedToRefreshActivity(){
        return this.isNeedToRefreshActivity;
    }

    public void resetIsNeedToRefreshActivity(){
        this.isNeedToRefreshActivity = false;
    }

    public boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // A process counts only if its name equals the package name exactly, so a process
            // whose name adds a suffix is ignored, and only if it is at foreground importance.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
