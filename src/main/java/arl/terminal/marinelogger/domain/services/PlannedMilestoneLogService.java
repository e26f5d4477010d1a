/*
 * Wraps a planned-milestone-log repository, turning read failures into logged nulls, empty strings
 * or false. syncWith is the write path: it builds a PlannedMilestoneLog for each incoming DTO and
 * keeps non-deleted ones only when their cluster is among the given clusters and their milestone
 * ID is null or among the given milestones. Kept logs and their planned fields are inserted or
 * replaced first, then deleted DTOs are removed, and exceptions from either call reach the caller.
 */
package arl.terminal.marinelogger.domain.services;

import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneCluster;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLog;
import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLogField;
import arl.terminal.marinelogger.domain.entities.dto.PlannedMilestoneLogDTO;
import arl.terminal.marinelogger.domain.repository.IPlannedMilestoneLogRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlannedMilestoneLogService
{
    private static final Logger logger = LoggerFactory.getLogger(PlannedMilestoneLogService.class);
    /**
     * Set once by the constructor and used by every method.
     */
    private IPlannedMilestoneLogRepository repository;

    //####################START: CONSTRUCTORS SECTION####################
    public PlannedMilestoneLogService(IPlannedMilestoneLogRepository repository)
    {
        this.repository = repository;
    }
    //####################END: CONSTRUCTORS SECTION####################

    //####################START: PUBLIC METHODS SECTION####################
    public PlannedMilestoneLog getPlannedMilestoneLog(String id)
    {
        try
        {
            return repository.getFirstOrDefaultById(id);
        }
        catch (Exception e)
        {
            logger.error("Error during getPlannedMilestoneLog() in PlannedMilestoneLogService", e);
            return null;
        }
    }

    public List<PlannedMilestoneLog> getChildPlannedMilestoneLogList(String id)
    {
        try
        {
            return repository.getChildPlannedMilestoneLogList(id);
        }
        catch (Exception e)
        {
            logger.error("Error during getChildPlannedMilestoneLogList() in PlannedMilestoneLogService", e);
            return null;
        }
    }

    public String getVersion(String portCallId)
    {
        // Both a missing version and a failure yield the empty string, so callers cannot tell them
        // apart.
        String defaultVersion = "";

        try
        {
            String version = repository.getVersion(portCallId);
            return version != null ? version : defaultVersion;
        }
        catch (Exception e)
        {
            logger.error("Error during getVersion() in PlannedMilestoneLogService", e);
            return "";
        }
    }

    public void syncWith(List<PlannedMilestoneLogDTO> dtos, List<MilestoneCluster> clusters,
                         List<Milestone> milestones) throws Exception
    {

        List<PlannedMilestoneLog> insertingList = new ArrayList<>();
        List<PlannedMilestoneLogField> insertingFields = new ArrayList<>();
        List<PlannedMilestoneLog> removingList = new ArrayList<>();

        for (PlannedMilestoneLogDTO dto: dtos)
        {
            PlannedMilestoneLog log = new PlannedMilestoneLog(dto);

            // A non-deleted DTO that fails either check is neither inserted nor removed, so it is
            // simply skipped.
            if (!dto.isDeleted && isAvailableAndPlannedClusterIdMatch(clusters, dto) &&
                    isPlannedMilestoneIdMatchOrNull(milestones, dto))
            {
                insertingFields.addAll(log.getPlannedFields());
                insertingList.add(log);
            }
            // Deleted DTOs are queued for removal whatever their cluster or milestone.
            if (dto.isDeleted)
            {
                removingList.add(log);
            }
        }

        // Inserts run before removals, each as one repository call on the whole list.
        repository.insertOrReplaceInTx(insertingList, insertingFields);
        repository.removeInTx(removingList);
    }

    private boolean isAvailableAndPlannedClusterIdMatch(List<MilestoneCluster> clusters,
                                                        PlannedMilestoneLogDTO dto)
    {
        for (MilestoneCluster cluster: clusters)
        {
            // Compares against the DTO's cluster ID, so a DTO whose cluster is not in the list is
            // rejected.
            if (cluster.getId().equals(dto.milestoneClusterId))
            {
                return true;
            }
        }
        return false;
    }

    private boolean isPlannedMilestoneIdMatchOrNull(List<Milestone> milestones, PlannedMilestoneLogDTO dto)
    {
        for (Milestone milestone: milestones)
        {
            // A null milestoneId is accepted whatever the list holds.
            if (milestone.getId().equals(dto.milestoneId) || dto.milestoneId == null)
            {
                return true;
            }
        }
        // Reached when no milestone matched, including for an empty list, where a null milestone
        // ID is still accepted and any other ID is rejected.
        return dto.milestoneId == null;
    }

    public List<PlannedMilestoneLog> searchPlannedMilestoneLogs(String milestoneId, Collection<String> asCancelledOrRefloated,
                                                                String clusterId, String name, String note, Integer level)
    {
        try
        {
            return repository.searchPlannedMilestoneLogs(milestoneId, asCancelledOrRefloated, clusterId, name,
                    note, level);
        }
        catch (Exception e)
        {
            logger.error("Error during searchPlannedMilestoneLogs()", e);
            return null;
        }
    }

    public boolean confirmPlannedMilestoneLog(String id)
    {
        try
        {
            repository.confirmPlannedMilestoneLog(id);
            // True means the repository call returned without throwing; any exception gives false.
            return true;
        }
        catch (Exception e)
        {
            logger.error("Error during confirmPlannedMilestoneLog()", e);
            return false;
        }
    }

    public boolean isExistPlans(String milestoneId, String clusterId, String id,
                                Collection<String> asCancelledOrRefloated)
    {
        try
        {
            return repository.isExistPlans(milestoneId, clusterId, id, asCancelledOrRefloated);
        }
        catch (Exception e)
        {
            logger.error("Error during isExistPlans()", e);
            // A failure reads the same as finding no plans.
            return  false;
        }
    }

    public void deleteOldPlannedMilestoneLogs(DateTime date)
    {
        try
        {
            repository.deleteOldData(date);
        }
        catch (Exception e)
        {
            // Failures are only logged; the caller gets no sign that the deletion did not happen.
            logger.error("Error during deleteOldPlannedMilestoneLogs()", e);
        }
    }

    //####################END: PUBLIC METHODS SECTION####################
}
