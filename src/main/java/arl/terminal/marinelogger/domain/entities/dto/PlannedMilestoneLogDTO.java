package arl.terminal.marinelogger.domain.entities.dto;

import arl.terminal.marinelogger.domain.entities.PlannedMilestoneLogField;

import java.util.List;

import org.joda.time.DateTime;

/**
 * A planned log of one port call; its children point at it through parentId.
 */
public class PlannedMilestoneLogDTO {
    public String id;
    public String portCallId;
    public String milestoneId;
    public String milestoneClusterId;
    /** Id of the parent planned log, null for a top-level one. */
    public String parentId;
    public String name;
    public String note;
    /**
     * Planned searches sort by level, then by name.
     */
    public Integer level;
    public DateTime plannedTime;
    /** The server's version of this record; versions of one port call must sort as text (e.g. ISO-8601 UTC). */
    public String version;
    public boolean isDeleted;
    public List<PlannedMilestoneLogField> fields;
}
