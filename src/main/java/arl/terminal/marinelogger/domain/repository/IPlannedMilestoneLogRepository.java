package arl.terminal.marinelogger.domain.repository;

import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLog;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLogField;

import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Planned logs with their fields (loaded with the log).
 */
public interface IPlannedMilestoneLogRepository {
    /** Null when not found. */
    PlannedMilestoneLog getFirstOrDefaultById(String id) throws Exception;

    /** The planned logs whose parent is the planned log id. */
    List<PlannedMilestoneLog> getChildPlannedMilestoneLogList(String id) throws Exception;

    /** The highest version stored for the port call id; null when it has none. */
    String getVersion(String portCallId) throws Exception;

    /** Inserts or replaces the logs and replaces their fields, in one transaction. */
    void insertOrReplaceInTx(List<PlannedMilestoneLog> logs, List<PlannedMilestoneLogField> fields) throws Exception;

    /** Removes the logs (matched by id) and their fields, in one transaction. */
    void removeInTx(List<PlannedMilestoneLog> logs) throws Exception;

    /**
     * Unconfirmed planned logs of the current port call (MarineLoggerApplication.getCurrentPortCall(),
     * all port calls when none is set), ordered by level then name. Every argument may be null
     * (no filter): milestoneId matches the log's milestone, or the milestone ids in
     * asCancelledOrRefloated (milestones that may be logged against other milestones' plans);
     * name and note are case-insensitive substrings, a log matching either one matches.
     */
    List<PlannedMilestoneLog> searchPlannedMilestoneLogs(String milestoneId, Collection<String> asCancelledOrRefloated,
                                                         String clusterId, String name, String note, Integer level) throws Exception;

    /** Marks the planned log as logged; it no longer shows in searches. */
    void confirmPlannedMilestoneLog(String id) throws Exception;

    /**
     * True when an unconfirmed planned log exists for the milestone (or the ids in
     * asCancelledOrRefloated) in the cluster and port call id (null arguments: no filter).
     */
    boolean isExistPlans(String milestoneId, String clusterId, String id, Collection<String> asCancelledOrRefloated) throws Exception;

    /** Removes planned logs (and fields) planned before date. */
    void deleteOldData(DateTime date) throws Exception;
}
