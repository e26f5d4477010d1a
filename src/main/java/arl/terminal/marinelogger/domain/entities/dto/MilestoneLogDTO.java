/*
 * Flattens a MilestoneLog into public fields. The constructor copies one log, and Convert maps a
 * whole list by calling that constructor for each log in turn.
 */
package arl.terminal.marinelogger.domain.entities.dto;

import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.MilestoneLogAdditionalField;

import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MilestoneLogDTO {
    public String id;
    public String milestoneId;
    public String milestoneClusterId;
    public String portCallId;
    public String parentGroupLogId;
    public boolean isParent;
    public String plannedMilestoneLogId;
    public boolean isPlannedChanged;
    public DateTime occurred;
    public DateTime timeValue;
    public DateTime postTimestamp;
    public List<MilestoneLogAdditionalField> additionalFields;
    public List<CommentItem> commentList;

    /**
     * Copies every value from the log's getters. The two lists are assigned as the getters return
     * them, and this constructor does not copy them, so changes to them show through both objects.
     */
    public MilestoneLogDTO(MilestoneLog log) {
        id = log.getId();
        milestoneId = log.getMilestoneId();
        milestoneClusterId = log.getMilestoneClusterId();
        portCallId = log.getPortCallId();
        parentGroupLogId = log.getParentGroupLogId();
        isParent = log.getIsParent();
        plannedMilestoneLogId = log.getPlannedMilestoneLogId();
        isPlannedChanged = log.getIsPlannedChanged();
        occurred = log.getOccurred();
        timeValue = log.getTimeValue();
        postTimestamp = log.getPostTimestamp();
        additionalFields = log.getAdditionalFields();
        commentList = log.getCommentList();
    }

    /**
     * Builds a new list in the same order as the input, with one DTO per log. An empty list gives
     * an empty list, and a null list makes the for-each throw NullPointerException.
     */
    public static List<MilestoneLogDTO> Convert(List<MilestoneLog> logs) {
        List<MilestoneLogDTO> dtos = new ArrayList<>();
        for (MilestoneLog log : logs) {
            dtos.add(new MilestoneLogDTO(log));
        }
        return dtos;
    }
}
