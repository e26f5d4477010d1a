package arl.terminal.marinelogger.domain.services;

import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.Setting;

public class SettingsService {
    private final SettingsDBRepository repository;

    public SettingsService(SettingsDBRepository repository) {
        this.repository = repository;
    }

    /** Null when no settings are stored. */
    public Setting getSettings() {
        return repository.get();
    }

    /** Null when no settings are stored. */
    public String getVersion() {
        Setting setting = repository.get();
        return setting == null ? null : setting.getVersion();
    }

    /** Replaces the stored settings. */
    public void add(Setting setting) {
        repository.replace(setting);
    }

    /** 0 when no settings are stored. */
    public int getLogChunkSize() {
        Setting setting = repository.get();
        // Callers get 0 rather than null, so 0 must be treated as no chunk size.
        return setting == null ? 0 : setting.getLogChunkSize();
    }

    /** Null when no settings are stored or no period is set. */
    public Integer getDataExpirationPeriodInDays() {
        Setting setting = repository.get();
        // Missing settings and an unset period both give null; deleteOldMilestoneLogs then deletes
        // nothing.
        return setting == null ? null : setting.getDataExpirationPeriodInDays();
    }

    public void truncate() {
        repository.deleteAll();
    }
}
