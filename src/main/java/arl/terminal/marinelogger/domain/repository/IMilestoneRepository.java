package arl.terminal.marinelogger.domain.repository;

import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneCluster;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneIconDTO;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Milestones and their clusters; refreshWith replaces both together, and a null list returns
 * false.
 */
public interface IMilestoneRepository {
    /** Mutable list, in stored order. */
    List<Milestone> getMilestonesByClusterId(String clusterId) throws Exception;

    /** Mutable list, in stored order. */
    List<Milestone> getMilestonesByParentId(String parentId, String clusterId) throws Exception;

    /** Replaces the stored milestones and clusters; false for a null list. */
    boolean refreshWith(List<Milestone> milestones) throws Exception;

    Milestone getFirstOrDefaultById(String milestoneId) throws Exception;

    List<Milestone> getAllMilestones() throws Exception;

    Boolean IsExistDurationMilestoneInApplication() throws Exception;

    /** The latest version of the stored icons; null when no icon is stored. */
    DateTime getMilestoneVersion() throws Exception;

    /** Records the version of the icon just stored. */
    void setVersion(MilestoneIconDTO dto) throws Exception;

    List<MilestoneCluster> getNotDeletedClustersOrderedByName() throws Exception;

    List<MilestoneCluster> getAllClustersIncludingDeleted() throws Exception;

    String getFirstOrDefaultMilestoneClusterNameById(String clusterId) throws Exception;
}
