/*
 * Holds one planned log from the server for a port call, built from a PlannedMilestoneLogDTO. The
 * constructor copies the DTO's values and takes over its field objects, stamping each with this
 * log's id so they can be stored and looked up beside it.
 */
package arl.terminal.marinelogger.domain.entities;

import arl.terminal.marinelogger.domain.entities.dto.PlannedMilestoneLogDTO;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * A milestone log planned on the server for a port call. Its fields are stored beside it.
 */
public class PlannedMilestoneLog {
    private String id;
    private String portCallId;
    private String milestoneId;
    private String milestoneClusterId;
    private String parentId;
    private String name;
    private String note;
    private Integer level;
    private DateTime plannedTime;
    /**
     * A string here, copied as it stands from the DTO.
     */
    private String version;
    /**
     * Starts false; only setIsConfirmed changes it.
     */
    private boolean isConfirmed;
    /**
     * Transient, so Java serialization and Gson's default settings skip the fields; they have to
     * be stored and filled separately.
     */
    private transient List<PlannedMilestoneLogField> plannedFields = new ArrayList<>();

    public PlannedMilestoneLog(PlannedMilestoneLogDTO dto) {
        id = dto.id;
        portCallId = dto.portCallId;
        milestoneId = dto.milestoneId;
        milestoneClusterId = dto.milestoneClusterId;
        parentId = dto.parentId;
        name = dto.name;
        note = dto.note;
        level = dto.level;
        plannedTime = dto.plannedTime;
        version = dto.version;
        // A DTO without fields leaves the list empty, not null.
        if (dto.fields != null) {
            for (PlannedMilestoneLogField field : dto.fields) {
                // This mutates the DTO's own field objects, which this log then shares rather than
                // copies.
                field.setPlannedMilestoneLogId(id);
                plannedFields.add(field);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getPortCallId() {
        return portCallId;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public String getMilestoneClusterId() {
        return milestoneClusterId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public Integer getLevel() {
        return level;
    }

    public DateTime getPlannedTime() {
        return plannedTime;
    }

    public String getVersion() {
        return version;
    }

    public boolean getIsConfirmed() {
        return isConfirmed;
    }

    public void setIsConfirmed(boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public List<PlannedMilestoneLogField> getPlannedFields() {
        return plannedFields;
    }

    /**
     * Replaces the list wholesale; the new fields' plannedMilestoneLogId is not set here.
     */
    public void setPlannedFields(List<PlannedMilestoneLogField> plannedFields) {
        this.plannedFields = plannedFields;
    }
}
