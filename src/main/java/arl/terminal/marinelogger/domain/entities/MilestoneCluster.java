/*
 * Holds a cluster's id, name and deleted flag, all set once in the constructor and only read
 * after.
 */
package arl.terminal.marinelogger.domain.entities;

public class MilestoneCluster {
    private String id;
    private String name;
    private boolean isDeleted;

    public MilestoneCluster(String id, String name, boolean isDeleted) {
        this.id = id;
        this.name = name;
        this.isDeleted = isDeleted;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }
}
