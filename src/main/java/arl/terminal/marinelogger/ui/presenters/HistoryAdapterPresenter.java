package arl.terminal.marinelogger.ui.presenters;

import android.content.res.Resources;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.common.enums.BehaviourType;
import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.LogPhoto;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.services.MilestoneLogService;
import arl.terminal.marinelogger.domain.services.MilestoneService;

import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

/**
 * Data of the history list: the logs of the current port call and their display values.
 */
public class HistoryAdapterPresenter {

    private static final String UI_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    private final MilestoneLogService milestoneLogService;

    public HistoryAdapterPresenter(Resources resources, Setting settings) {
        this.milestoneLogService = new MilestoneLogService(new MilestoneLogDBRepository(), new LogPhotoDBRepository());
    }

    /**
     * Ordered by time value, then id, so positions stay stable between reloads; each parent log is
     * followed directly by its own child logs.
     */
    public List<MilestoneLog> getMilestoneLogsForCurrentPortCall() {
        // With no current port call, the lookup is made with a null id.
        PortCall portCall = MarineLoggerApplication.getInstance().getCurrentPortCall();
        List<MilestoneLog> logs = milestoneLogService.getByPortCallId(portCall == null ? null : portCall.getId());
        // Collects the ids first, so a log whose parent is in this list is placed under that
        // parent instead of at the top level.
        Set<String> ids = new HashSet<>();
        for (MilestoneLog log : logs)
            ids.add(log.getId());
        List<MilestoneLog> ordered = new ArrayList<>();
        for (MilestoneLog log : logs) {
            // A log whose parent is not in the list stays at the top level.
            if (ids.contains(log.getParentGroupLogId()))
                continue;
            ordered.add(log);
            // Children follow in the order the service returned them. For example, [A, B under A,
            // C] becomes [A, B, C]. This scans the whole list once for each top-level log.
            for (MilestoneLog child : logs) {
                if (log.getId().equals(child.getParentGroupLogId()))
                    ordered.add(child);
            }
        }
        return ordered;
    }

    /**
     * Adds a comment to the log and saves it (unsynced). False for an empty text or an unknown log.
     */
    public boolean updateLogComment(String itemId, String value) {
        // Blank or whitespace-only text is rejected, and the stored text is trimmed.
        if (value == null || value.trim().isEmpty())
            return false;
        MilestoneLog log = milestoneLogService.getById(itemId);
        if (log == null)
            return false;
        log.getCommentList().add(new CommentItem(value.trim()));
        milestoneLogService.save(log);
        return true;
    }

    public ArrayList<CommentItem> getCommentItemList(MilestoneLog log) {
        // A copy, so changes made by the caller do not reach the log's own list. A null list gives
        // an empty one.
        return log.getCommentList() == null ? new ArrayList<>() : new ArrayList<>(log.getCommentList());
    }

    public String convertOccurredDateToUIString(DateTime occurred) {
        if (occurred == null)
            return "";
        // Converted to the device's default zone before formatting; the format shows minutes but
        // no seconds.
        return occurred.withZone(DateTimeZone.getDefault()).toString(UI_DATE_FORMAT);
    }

    public List<Photo> convertToPhotos(List<LogPhoto> logPhotos) {
        List<Photo> photos = new ArrayList<>();
        if (logPhotos != null) {
            for (LogPhoto logPhoto : logPhotos) {
                photos.add(new Photo(logPhoto.getId(), logPhoto.getPath()));
            }
        }
        return photos;
    }

    /**
     * Cluster names are shown when the application has a durational milestone.
     */
    public boolean isShowClusterName() {
        // Boolean.TRUE.equals counts a null answer as false.
        return Boolean.TRUE.equals(new MilestoneService(new MilestoneDBRepository()).IsExistDurationMilestoneInApplication());
    }

    /**
     * Null when the log has no child logs.
     */
    public Integer getCountChildMilestoneLogs(String milestoneLogId) {
        List<MilestoneLog> children = milestoneLogService.getChildren(milestoneLogId);
        // Null rather than 0, so "no children" can be told apart from a count.
        return children == null || children.isEmpty() ? null : children.size();
    }

    /**
     * For a durational milestone: the time that this log and its child logs span, from the earliest
     * to the latest of their times, as "h:mm". "" for other milestones and for a durational log
     * without children.
     */
    public String getDuration(MilestoneLog log) {
        // Only durational logs that have a time value get a duration.
        if (log.getMilestone() == null || log.getMilestone().getBehaviourType() != BehaviourType.Durational
                || log.getTimeValue() == null)
            return "";
        DateTime start = log.getTimeValue();
        DateTime end = null;
        List<MilestoneLog> children = milestoneLogService.getChildren(log.getId());
        if (children != null) {
            for (MilestoneLog child : children) {
                // Children without a time value are ignored; if none has one, end stays null and
                // the result is "".
                if (child.getTimeValue() == null)
                    continue;
                // A child earlier than the parent moves the start back.
                if (child.getTimeValue().isBefore(start))
                    start = child.getTimeValue();
                if (end == null || child.getTimeValue().isAfter(end))
                    end = child.getTimeValue();
            }
        }
        if (end == null)
            return "";
        // The end is never before the parent's own time, and start is never after it, so the
        // minutes are never negative.
        if (end.isBefore(log.getTimeValue()))
            end = log.getTimeValue();
        // getStandardMinutes truncates, so 59 extra seconds are dropped.
        long minutes = new Duration(start, end).getStandardMinutes();
        // Hours are not capped: parent at 10:00 with children at 10:20 and 11:45 gives 105
        // minutes, "1:45"; 1500 minutes gives "25:00". Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "%d:%02d", minutes / 60, minutes % 60);
    }
}
