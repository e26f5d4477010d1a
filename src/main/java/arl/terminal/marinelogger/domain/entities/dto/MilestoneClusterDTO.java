package arl.terminal.marinelogger.domain.entities.dto;

import arl.terminal.marinelogger.domain.entities.ConfigurationField;

import java.util.List;

/**
 * A cluster a milestone belongs to, with the milestone's configuration fields for that cluster.
 */
public class MilestoneClusterDTO {
    public String id;
    public String name;
    public boolean isDeleted;
    /**
     * Each cluster carries its own field list, so one milestone can log different fields per
     * cluster.
     */
    public List<ConfigurationField> configurationFields;
}
