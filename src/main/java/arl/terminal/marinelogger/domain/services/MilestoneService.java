/*
 * Wraps a milestone repository to read milestones and clusters, sync them from incoming DTOs and
 * compare incoming data with what is stored. Most reads catch any failure, log its message and
 * return an empty list or null, so callers see no exception; getAllImageIdentifiers,
 * getNewImageIdentifiers and setMilestoneImageVersion log and rethrow instead, while
 * getAllMilestones and areNewMilestonesArrivedInDTO pass repository failures on unlogged. syncWith
 * converts DTOs to Milestone entities before handing them to the repository. The ID checks build
 * two ID lists, one incoming and one stored, and report whether anything incoming is missing from
 * storage.
 */
package arl.terminal.marinelogger.domain.services;

import arl.terminal.marinelogger.common.enums.ValueType;
import arl.terminal.marinelogger.domain.entities.ConfigurationField;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneCluster;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneClusterDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneDTO;
import arl.terminal.marinelogger.domain.entities.dto.MilestoneIconDTO;
import arl.terminal.marinelogger.domain.repository.IMilestoneRepository;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MilestoneService
{
    private static final Logger logger = LoggerFactory.getLogger(MilestoneService.class);
    /**
     * Set once by the constructor; every read and write in this class goes through it.
     */
    private IMilestoneRepository repository;

    //####################START: CONSTRUCTORS SECTION####################
    public MilestoneService(IMilestoneRepository milestoneRepository)
    {
        this.repository = milestoneRepository;
    }
    //####################END: CONSTRUCTORS SECTION####################

    //####################START: PUBLIC METHODS SECTION####################

    public List<Milestone> getMilestonesByClusterIdOrderedByLevel(String clusterId)
    {
        try
        {
            List<Milestone> milestones = repository.getMilestonesByClusterId(clusterId);
            // Sorts the repository's list in place by ascending level, so that list must be
            // mutable; an exception here, such as from a null level, lands in the catch and yields
            // an empty list.
            Collections.sort(milestones, (Milestone m1, Milestone m2) -> m1.getLevel().compareTo(m2.getLevel()));
            return milestones;
        }
        catch (Exception e)
        {
            logger.error("Error getMilestonesByClusterIdOrderedByLevel. Cause: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public List<Milestone> getMilestonesByParentIdOrderedByLevel(String parentId, String clusterId)
    {
        try
        {
            List<Milestone> milestones = repository.getMilestonesByParentId(parentId, clusterId);
            // Same ascending-level sort as for cluster lookups, applied to the children of
            // parentId within clusterId.
            Collections.sort(milestones, (Milestone m1, Milestone m2) -> m1.getLevel().compareTo(m2.getLevel()));
            return milestones;
        }
        catch (Exception e)
        {
            logger.error("Error getMilestonesByClusterIdOrderedByLevel. Cause: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public boolean syncWith(List<MilestoneDTO> dtos) throws Exception
    {
        try
        {
            // A null DTO list is converted to null and passed to the repository as is.
            List<Milestone> milestones = getMilestonesFromDTO(dtos);
            return repository.refreshWith(milestones);
        }
        catch (Exception e)
        {
            logger.error("Error syncWith. Cause: " + e.getMessage());
            // Any failure in conversion or refresh is reported as false rather than thrown,
            // despite the throws clause.
            return false;
        }
    }

    public Milestone getMilestone(String milestoneId)
    {
        try
        {
            return repository.getFirstOrDefaultById(milestoneId);
        }
        catch (Exception e)
        {
            logger.error("Error in getMilestone(). Cause: " + e.getMessage());
            return null;
        }
    }

    public List<String> getAllImageIdentifiers() throws Exception
    {
        List<String> identifiers = new ArrayList<>();
        try
        {
            List<Milestone> milestones = repository.getAllMilestones();
            // Adds one identifier per stored milestone in repository order, keeping duplicates and
            // nulls.
            for (Milestone milestone : milestones)
            {
                identifiers.add(milestone.getImageIdentifier());
            }
            return identifiers;
        }
        catch (Exception e)
        {
            logger.error("Error getAllImageIdentifiers. Cause: " + e.getMessage());
            throw e;
        }
    }

    public List<Milestone> getAllMilestones() throws Exception
    {
        return repository.getAllMilestones();
    }

    public Boolean IsExistDurationMilestoneInApplication()
    {
        try
        {
            return repository.IsExistDurationMilestoneInApplication();
        }
        catch (Exception e)
        {
            logger.error("Error IsExistDurationMilestoneInApplication. Cause: " + e.getMessage());
            // Returns null on failure, so callers must tell null (unknown) apart from false.
            return null;
        }
    }

    public List<String> getNewImageIdentifiers(List<MilestoneDTO> dtos) throws Exception
    {
        List<String> newIdentifiers = new ArrayList<>();
        try
        {
            DateTime dbVersion = repository.getMilestoneVersion();
            for (MilestoneDTO dto : dtos)
            {
                // Takes an identifier when nothing is stored yet, when the DTO has no version, or
                // when the DTO is strictly newer; a DTO whose version equals the stored one is
                // skipped because isAfter is strict.
                if (dbVersion == null || dto.version == null || dto.version.isAfter(dbVersion))
                {
                    newIdentifiers.add(dto.imageIdentifier);
                }
            }

            return newIdentifiers;
        }
        catch (Exception e)
        {
            logger.error("Error getNewImageIdentifiers. Cause: " + e.getMessage());
            throw e;
        }
    }

    public void setMilestoneImageVersion(MilestoneIconDTO dto) throws Exception
    {
        try
        {
            repository.setVersion(dto);
        }
        catch (Exception e)
        {
            logger.error("Error setMilestoneImageVersion. Cause: " + e.getMessage());
            throw e;
        }
    }

    public List<MilestoneCluster> getNotDeletedClustersOrderedByName()
    {
        try
        {
            return repository.getNotDeletedClustersOrderedByName();
        }
        catch (Exception e)
        {
            logger.error("Error getNotDeletedClustersOrderedByName. Cause: " + e.getMessage());
            // On failure callers get an empty list, the same as when no clusters exist.
            return new ArrayList<>();
        }
    }

    public List<MilestoneCluster> getAllClustersIncludingDeleted()
    {
        try
        {
            return repository.getAllClustersIncludingDeleted();
        }
        catch (Exception e)
        {
            logger.error("Error getAllClustersIncludingDeleted. Cause: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    public String getFirstOrDefaultMilestoneClusterNameById(String clusterId)
    {
        try
        {
            return repository.getFirstOrDefaultMilestoneClusterNameById(clusterId);
        }
        catch (Exception e)
        {
            logger.error("Error getFirstOrDefaultMilestoneClusterNameById. Cause: " + e.getMessage());
            return null;
        }
    }

    public Milestone getFirstOrDefaultById(String milestoneId)
    {
        try
        {
            return repository.getFirstOrDefaultById(milestoneId);
        }
        catch (Exception e)
        {
            logger.error("Error getFirstOrDefaultById. Cause: " + e.getMessage());
            return null;
        }
    }

    //####################END: PUBLIC METHODS SECTION####################

    private List<Milestone> getMilestonesFromDTO(List<MilestoneDTO> milestonesDto)
    {
        if (milestonesDto == null)
        {
            // A null input gives null rather than an empty list.
            return null;
        }

        List<Milestone> milestones = new ArrayList<>();
        for (MilestoneDTO dto : milestonesDto)
        {
            milestones.add(new Milestone(dto));
        }

        return milestones;
    }

    private List<MilestoneClusterDTO> getMilestoneClustersFromDTO(List<MilestoneDTO> milestonesDto)
    {
        if (milestonesDto == null)
        {
            return null;
        }

        List<MilestoneClusterDTO> clusters = new ArrayList<>();
        for (MilestoneDTO dto : milestonesDto)
        {
            // Flattens every DTO's cluster list into one list, so a cluster shared by several
            // milestones appears once per milestone.
            clusters.addAll(dto.clusters);
        }

        return clusters;
    }

    public boolean areNewClustersArrivedInDTO(List<MilestoneDTO> newDtos)
    {
        List<MilestoneClusterDTO> newClusterDtos = getMilestoneClustersFromDTO(newDtos);
        // If this read fails it returns an empty list, so every incoming cluster then counts as
        // new.
        List<MilestoneCluster> availableClusters = getAllClustersIncludingDeleted();

        List<String> newIds = new ArrayList<>();
        List<String> availableIds = new ArrayList<>();

        for (MilestoneClusterDTO clusterDto : newClusterDtos)
        {
            newIds.add(clusterDto.id);
        }

        for (MilestoneCluster availableCluster : availableClusters)
        {
            availableIds.add(availableCluster.getId());
        }

        List<String> workingList = new ArrayList<>(newIds);
        // removeAll drops every incoming ID that matches a stored one; for example incoming [c1,
        // c2, c3] against stored [c1, c3] leaves [c2], so the result is true.
        workingList.removeAll(availableIds);

        return !workingList.isEmpty();
    }

    public boolean areNewMilestonesArrivedInDTO(List<MilestoneDTO> newDtos) throws Exception
    {
        List<Milestone> milestones = getMilestonesFromDTO(newDtos);
        // Unlike the cluster check, a failing read here propagates instead of producing an empty
        // list.
        List<Milestone> availableMilestones = getAllMilestones();

        List<String> newIds = new ArrayList<>();
        List<String> availableIds = new ArrayList<>();

        for (Milestone milestone: milestones)
        {
            newIds.add(milestone.getId());
        }

        for (Milestone availableMilestone : availableMilestones)
        {
            availableIds.add(availableMilestone.getId());
        }

        List<String> workingList = new ArrayList<>(newIds);
        // Leftover IDs are incoming milestones absent from storage; an empty leftover means
        // nothing new arrived.
        workingList.removeAll(availableIds);

        return !workingList.isEmpty();
    }

    private List<Milestone> getCurrentAndNextLevelMilestones(List<Milestone> milestones, int level)
    {
        List<Milestone> result = new ArrayList<>();
        // Keeps milestones at the given level plus those at the level found by getNextLevelValue;
        // for levels [1, 2, 2, 3] and level 2 the result holds both level 2 milestones and the
        // level 3 one.
        int nextLevelValue = getNextLevelValue(milestones, level);

        for (Milestone milestone : milestones)
        {
            if (milestone.getLevel().intValue() == level || milestone.getLevel().intValue() == nextLevelValue)
            {
                result.add(milestone);
            }
        }
        return result;
    }

    private int getNextLevelValue(List<Milestone> milestones, final int level)
    {
        // Takes the first milestone in list order whose level exceeds the given one, which is the
        // next higher level only when the list is sorted ascending by level.
        Optional<Milestone> first = FluentIterable.from(milestones).firstMatch(new Predicate<Milestone>()
        {
            @Override
            public boolean apply(Milestone input)
            {
                return input.getLevel().intValue() > level;
            }
        });
        Milestone milestone = first.orNull();
        // With no higher level the given level is returned, so the caller then matches only the
        // current level.
        return milestone == null ? level : milestone.getLevel();
    }

    public Collection<String> getConfigurationFields(Milestone milestone, String clusterId)
    {
        List<String> codes = new ArrayList<>();
        List<ConfigurationField> fields = milestone.getConfigurationFieldsForCluster(clusterId);
        // Codes keep the order of the milestone's fields for that cluster.
        for (ConfigurationField field : fields)
        {
            codes.add(field.getFieldCode());
        }

        return codes;
    }

    public boolean isMilestoneParent(Milestone milestone, String clusterId)
    {
        List<ConfigurationField> fields = milestone.getConfigurationFieldsForCluster(clusterId);
        for (ConfigurationField field : fields)
        {
            // One field of type CHILD_MILESTONE_LIST is enough to treat the milestone as a parent
            // in that cluster.
            if (field.getValueType().equals(ValueType.CHILD_MILESTONE_LIST))
            {
                return true;
            }
        }

        return false;
    }
}
