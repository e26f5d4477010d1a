/*
 * Records one photo taken for a milestone log: the owning log's id, the image file path and
 * whether it has been sent.
 */
package arl.terminal.marinelogger.domain.entities;

import java.util.UUID;

/**
 * A photo of a milestone log; pending until the server has it.
 */
public class LogPhoto {
    private String id;
    private String milestoneLogId;
    private String path;
    /**
     * Starts false for a new photo; only setIsSent changes it.
     */
    private boolean isSent;

    public LogPhoto(String milestoneLogId, String path) {
        // Each new photo gets its own random UUID string as id.
        this.id = UUID.randomUUID().toString();
        this.milestoneLogId = milestoneLogId;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getMilestoneLogId() {
        return milestoneLogId;
    }

    public String getPath() {
        return path;
    }

    public boolean getIsSent() {
        return isSent;
    }

    public void setIsSent(boolean isSent) {
        this.isSent = isSent;
    }
}
