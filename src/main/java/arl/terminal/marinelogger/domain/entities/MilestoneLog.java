/*
 * Holds one logged milestone for a port call: its links to milestone, cluster, parent group and
 * planned log, and its times, sync flag, field values and comments. The transient milestone,
 * cluster and photos are skipped by Java serialization and by Gson's default settings, so they are
 * refilled through setLoadedParts.
 */
package arl.terminal.marinelogger.domain.entities;

import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

/**
 * A logged milestone. The transient parts (milestone, cluster, photos) are filled when the log is
 * loaded through MilestoneLogService.
 */
public class MilestoneLog {
    /**
     * Set once to a random UUID in the constructor; there is no setter.
     */
    private String id;
    private String milestoneId;
    private String milestoneClusterId;
    private String portCallId;
    private String parentGroupLogId;
    /**
     * Kept beside parentGroupLogId, which links a log to its parent group log.
     */
    private boolean isParent;
    /**
     * Holds a PlannedMilestoneLog's id when the log was made from a plan; null otherwise.
     */
    private String plannedMilestoneLogId;
    private boolean isPlannedChanged;
    private DateTime occurred;
    private DateTime timeValue;
    private DateTime postTimestamp;
    /**
     * Starts false for a new log; only setIsSynced changes it.
     */
    private boolean isSynced;
    /**
     * Starts empty rather than null, so callers can add values at once. The getter returns this
     * live list, and the setter can replace it, even with null.
     */
    private List<MilestoneLogAdditionalField> additionalFields = new ArrayList<>();
    /**
     * Same rules as additionalFields: empty at first and shared with callers through the getter.
     */
    private List<CommentItem> commentList = new ArrayList<>();

    /**
     * Only setLoadedParts fills this; it stays null until then.
     */
    private transient Milestone milestone;
    private transient MilestoneCluster cluster;
    /**
     * Empty rather than null before loading, so getPhotos can be iterated before setLoadedParts
     * runs.
     */
    private transient List<LogPhoto> photos = new ArrayList<>();

    public MilestoneLog() {
        // Each new log gets its own random UUID string as id.
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public void setMilestoneId(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public String getMilestoneClusterId() {
        return milestoneClusterId;
    }

    public void setMilestoneClusterId(String milestoneClusterId) {
        this.milestoneClusterId = milestoneClusterId;
    }

    public String getPortCallId() {
        return portCallId;
    }

    public void setPortCallId(String portCallId) {
        this.portCallId = portCallId;
    }

    public String getParentGroupLogId() {
        return parentGroupLogId;
    }

    public void setParentGroupLogId(String parentGroupLogId) {
        this.parentGroupLogId = parentGroupLogId;
    }

    public boolean getIsParent() {
        return isParent;
    }

    public void setIsParent(boolean isParent) {
        this.isParent = isParent;
    }

    public String getPlannedMilestoneLogId() {
        return plannedMilestoneLogId;
    }

    public void setPlannedMilestoneLogId(String plannedMilestoneLogId) {
        this.plannedMilestoneLogId = plannedMilestoneLogId;
    }

    public boolean getIsPlannedChanged() {
        return isPlannedChanged;
    }

    public void setIsPlannedChanged(boolean isPlannedChanged) {
        this.isPlannedChanged = isPlannedChanged;
    }

    public DateTime getOccurred() {
        return occurred;
    }

    public void setOccurred(DateTime occurred) {
        this.occurred = occurred;
    }

    public DateTime getTimeValue() {
        return timeValue;
    }

    public void setTimeValue(DateTime timeValue) {
        this.timeValue = timeValue;
    }

    public DateTime getPostTimestamp() {
        return postTimestamp;
    }

    public void setPostTimestamp(DateTime postTimestamp) {
        this.postTimestamp = postTimestamp;
    }

    public boolean getIsSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public List<MilestoneLogAdditionalField> getAdditionalFields() {
        return additionalFields;
    }

    public void setAdditionalFields(List<MilestoneLogAdditionalField> additionalFields) {
        this.additionalFields = additionalFields;
    }

    public List<CommentItem> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentItem> commentList) {
        this.commentList = commentList;
    }

    public Milestone getMilestone() {
        return milestone;
    }

    public MilestoneCluster getCluster() {
        return cluster;
    }

    public List<LogPhoto> getPhotos() {
        return photos;
    }

    /** Fills the transient parts; called by MilestoneLogService on load. */
    public void setLoadedParts(Milestone milestone, MilestoneCluster cluster, List<LogPhoto> photos) {
        // The three parts are taken as given, without copying; a null photos argument replaces the
        // empty default.
        this.milestone = milestone;
        this.cluster = cluster;
        this.photos = photos;
    }
}
