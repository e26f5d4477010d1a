/*
 * Carries one milestone as plain public fields: its level, colour, icon identifier and version,
 * behaviour type, group, parent milestone id and the clusters it belongs to.
 */
package arl.terminal.marinelogger.domain.entities.dto;

import arl.terminal.marinelogger.common.enums.BehaviourType;

import java.util.List;

import org.joda.time.DateTime;

public class MilestoneDTO {
    public String id;
    public String name;
    public Integer level;
    /** "#RRGGBB" */
    public String colour;
    public String imageIdentifier;
    public DateTime version;
    public BehaviourType behaviourType;
    public String groupName;
    public String parentId;
    public List<MilestoneClusterDTO> clusters;
}
