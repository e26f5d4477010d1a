package arl.terminal.marinelogger.domain.services;

import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.db.SettingsDBRepository;
import arl.terminal.marinelogger.domain.entities.LogPhoto;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Milestone logs. Logs handed out have their milestone, cluster and photos loaded.
 */
public class MilestoneLogService {
    private final MilestoneLogDBRepository repository;
    private final LogPhotoDBRepository photoRepository;
    private final MilestoneDBRepository milestoneRepository = new MilestoneDBRepository();

    public MilestoneLogService(MilestoneLogDBRepository repository, LogPhotoDBRepository photoRepository) {
        this.repository = repository;
        this.photoRepository = photoRepository;
    }

    /**
     * Fills in the given list in place and returns that same list.
     */
    private List<MilestoneLog> load(List<MilestoneLog> logs) {
        for (MilestoneLog log : logs) {
            load(log);
        }
        return logs;
    }

    private MilestoneLog load(MilestoneLog log) {
        // A missing log stays null, so getById returns null.
        if (log != null) {
            // Milestone, cluster and photos are looked up per log: three queries for each log in a
            // list.
            log.setLoadedParts(milestoneRepository.getFirstOrDefaultById(log.getMilestoneId()),
                    milestoneRepository.getClusterById(log.getMilestoneClusterId()),
                    photoRepository.getByMilestoneLogId(log.getId()));
        }
        return log;
    }

    /** Null when not found. */
    public MilestoneLog getById(String id) {
        return load(repository.getById(id));
    }

    /** Inserts or replaces the log and marks it not synced. */
    public void save(MilestoneLog log) {
        // Any save, even of a log already synced, makes it pending for the next sync.
        log.setIsSynced(false);
        repository.insertOrReplace(log);
    }

    /** A null port call id gives the logs without a port call; ordered by time value, then id. */
    public List<MilestoneLog> getByPortCallId(String portCallId) {
        return load(repository.getByPortCallId(portCallId));
    }

    public List<MilestoneLog> getChildren(String parentLogId) {
        return load(repository.getChildren(parentLogId));
    }

    /** Removes the log and its photos. */
    public void remove(String id) {
        // Each photo goes through LogPhotoService so its file is deleted together with its record.
        LogPhotoService photoService = new LogPhotoService(photoRepository);
        for (LogPhoto photo : photoRepository.getByMilestoneLogId(id)) {
            photoService.remove(photo);
        }
        repository.delete(id);
    }

    public List<MilestoneLog> getNotSyncedMilestoneLogs() {
        return load(repository.getNotSynced());
    }

    /** Marks exactly the logs with these ids as synced; null changes nothing. */
    public void setAsSent(String[] ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            // Ids not found are skipped; a repeated id only sets the flag again.
            MilestoneLog log = repository.getById(id);
            if (log != null) {
                log.setIsSynced(true);
                repository.insertOrReplace(log);
            }
        }
    }

    public void truncate() {
        repository.deleteAll();
    }

    /**
     * Removes synced logs (and their photos) whose time value is older than the settings' data
     * expiration period; nothing without a period.
     */
    public void deleteOldMilestoneLogs() {
        // Settings are read on each call, so a changed period applies at the next cleanup.
        Integer days = new SettingsService(new SettingsDBRepository()).getDataExpirationPeriodInDays();
        if (days == null) {
            return;
        }
        // Example: with 30 days, synced logs whose time value lies more than 30 days back are
        // removed; a period of 0 takes every synced log older than now.
        for (MilestoneLog log : repository.getSyncedBefore(DateTime.now().minusDays(days))) {
            remove(log.getId());
        }
    }
}
