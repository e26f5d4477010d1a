/*
 * Holds the settings copied from a SettingDTO: export, sync, comment, photo, port-call and edit
 * flags, plus intervals and sizes. Intervals are stored as whole minutes and handed out as Joda
 * Periods built on each call. Some flags have both an is- and a get- accessor that read the same
 * field.
 */
package arl.terminal.marinelogger.domain.entities;

import arl.terminal.marinelogger.domain.entities.dto.SettingDTO;

import org.joda.time.Period;

/**
 * The settings the server sends. Flags that the code reads under two names answer the one stored
 * value; all flags are primitive booleans, because callers compare them with !=.
 */
public class Setting {
    private String version;
    private boolean allowSyncToCloud;
    private boolean allowExportToPDFOnDevice;
    private boolean allowExportToCSVOnDevice;
    private boolean allowExportToZipOnDevice;
    private boolean allowMilestonesComments;
    private boolean allowPhotoLogging;
    private boolean enablePortCalls;
    private boolean allowEditOnMobile;
    /**
     * Intervals are stored as whole minutes; the getters below wrap them in Periods.
     */
    private int expirationPeriodForEditOnMobileMinutes;
    private int gpsDataExpirationIntervalMinutes;
    private int serverSyncFrequencyMinutes;
    private int logChunkSize;
    /**
     * Boxed, unlike the other numbers, so it can be null, and the getter passes a null through.
     */
    private Integer dataExpirationPeriodInDays;

    /**
     * Copies each value from the DTO as it stands, doing no checks or conversions.
     */
    public Setting(SettingDTO dto) {
        version = dto.version;
        allowSyncToCloud = dto.allowSyncToCloud;
        allowExportToPDFOnDevice = dto.allowExportToPDFOnDevice;
        allowExportToCSVOnDevice = dto.allowExportToCSVOnDevice;
        allowExportToZipOnDevice = dto.allowExportToZipOnDevice;
        allowMilestonesComments = dto.allowMilestonesComments;
        allowPhotoLogging = dto.allowPhotoLogging;
        enablePortCalls = dto.enablePortCalls;
        allowEditOnMobile = dto.allowEditOnMobile;
        expirationPeriodForEditOnMobileMinutes = dto.expirationPeriodForEditOnMobileMinutes;
        gpsDataExpirationIntervalMinutes = dto.gpsDataExpirationIntervalMinutes;
        serverSyncFrequencyMinutes = dto.serverSyncFrequencyMinutes;
        logChunkSize = dto.logChunkSize;
        dataExpirationPeriodInDays = dto.dataExpirationPeriodInDays;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAllowSyncToCloud() {
        return allowSyncToCloud;
    }

    public boolean isAllowExportToPDFOnDevice() {
        return allowExportToPDFOnDevice;
    }

    public boolean isAllowExportToCSVOnDevice() {
        return allowExportToCSVOnDevice;
    }

    public boolean isAllowExportToZipOnDevice() {
        return allowExportToZipOnDevice;
    }

    public boolean isAllowMilestonesComments() {
        return allowMilestonesComments;
    }

    /**
     * Reads the same field as isAllowMilestonesComments, so both names always agree.
     */
    public boolean getAllowMilestonesComments() {
        return allowMilestonesComments;
    }

    public boolean isAllowPhotoLogging() {
        return allowPhotoLogging;
    }

    public boolean getAllowPhotoLogging() {
        return allowPhotoLogging;
    }

    public boolean isEnablePortCalls() {
        return enablePortCalls;
    }

    public boolean getEnablePortCalls() {
        return enablePortCalls;
    }

    public boolean getAllowEditOnMobile() {
        return allowEditOnMobile;
    }

    public Period getExpirationPeriodForEditOnMobile() {
        // Builds a new Period on each call; for example, 30 stored minutes give PT30M, and 0 gives
        // a zero Period.
        return Period.minutes(expirationPeriodForEditOnMobileMinutes);
    }

    public Period getGpsDataExpirationInterval() {
        return Period.minutes(gpsDataExpirationIntervalMinutes);
    }

    public Period getServerSyncFrequency() {
        return Period.minutes(serverSyncFrequencyMinutes);
    }

    /**
     * A plain count, returned as stored, with no unit conversion.
     */
    public int getLogChunkSize() {
        return logChunkSize;
    }

    public Integer getDataExpirationPeriodInDays() {
        return dataExpirationPeriodInDays;
    }
}
