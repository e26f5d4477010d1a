/*
 * Carries the settings as public fields: a version, switches for sync, export, comments, photo
 * logging, port calls and mobile editing, minute-based intervals, and the log chunk size.
 */
package arl.terminal.marinelogger.domain.entities.dto;

import arl.terminal.marinelogger.domain.entities.Setting;

public class SettingDTO {
    public String version;
    public boolean allowSyncToCloud;
    public boolean allowExportToPDFOnDevice;
    public boolean allowExportToCSVOnDevice;
    public boolean allowExportToZipOnDevice;
    public boolean allowMilestonesComments;
    public boolean allowPhotoLogging;
    public boolean enablePortCalls;
    public boolean allowEditOnMobile;
    public int expirationPeriodForEditOnMobileMinutes;
    public int gpsDataExpirationIntervalMinutes;
    public int serverSyncFrequencyMinutes;
    public int logChunkSize;
    /** Null: no time-based cleanup. */
    public Integer dataExpirationPeriodInDays;

    /**
     * Hands this whole object to the Setting constructor, which builds the entity from these
     * fields.
     */
    public Setting getSettingsFromDTO() {
        return new Setting(this);
    }
}
