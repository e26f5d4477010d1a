package arl.terminal.marinelogger.ui.presenters.milestoneLog;

import android.content.res.Resources;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.common.enums.ValueType;
import arl.terminal.marinelogger.common.viewModels.FieldValueView;
import arl.terminal.marinelogger.db.LogPhotoDBRepository;
import arl.terminal.marinelogger.db.MilestoneDBRepository;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.db.PlannedMilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.ConfigurationField;
import arl.terminal.marinelogger.domain.entities.Milestone;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.MilestoneLogAdditionalField;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.domain.services.LogPhotoService;
import arl.terminal.marinelogger.domain.services.MilestoneLogService;
import arl.terminal.marinelogger.domain.services.MilestoneService;
import arl.terminal.marinelogger.domain.services.PlannedMilestoneLogService;
import arl.terminal.marinelogger.factories.FieldViewModelsFactory;
import arl.terminal.marinelogger.ui.view.logMilestone.MilestoneChildDetailsPresentation;

import com.zaldalor.shipping.general.timeAndLocation.time.ArlTime;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Holds the log being made or edited on page 0 of LogMilestoneActivity: loads it, takes each
 * entered value and comment into it and stores it on confirm.
 */
public class LogMilestonePresenter {

    private final Resources resources;
    private final MilestoneLogService milestoneLogService =
            new MilestoneLogService(new MilestoneLogDBRepository(), new LogPhotoDBRepository());
    private final PlannedMilestoneLogService plannedMilestoneLogService =
            new PlannedMilestoneLogService(new PlannedMilestoneLogDBRepository());

    /**
     * Set only by load. Every other method that reads the log or milestone needs load to have run
     * first.
     */
    private MilestoneLog milestoneLog;
    private Milestone milestone;
    private String clusterId;
    /**
     * True until the first successful save. It decides whether save stamps the time and port call,
     * and whether discard removes children.
     */
    private boolean isNew;
    private boolean isCommentAdded;

    public LogMilestonePresenter(Resources resources) {
        this.resources = resources;
    }

    public Setting getSettings() {
        return MarineLoggerApplication.getInstance().getSettings();
    }

    /**
     * With a log id the stored log is edited; without one (or when it is not stored) a new log of
     * the milestone is made, under the parent log when one is given. A draft is saved as a new log.
     */
    public void load(String clusterId, String milestoneId, String parentLogId, String milestoneLogId, boolean isDraft) {
        this.clusterId = clusterId;
        // A null id skips the lookup and always starts a new log.
        MilestoneLog log = milestoneLogId == null ? null : milestoneLogService.getById(milestoneLogId);
        MilestoneService milestoneService = new MilestoneService(new MilestoneDBRepository());

        // A stored draft keeps its loaded object, id and values, but counts as new, so save gives
        // it a fresh time and the current port call.
        isNew = log == null || isDraft;
        if (log == null) {
            milestone = milestoneService.getMilestone(milestoneId);
            log = new MilestoneLog();
            log.setMilestoneId(milestoneId);
            log.setMilestoneClusterId(clusterId);
            log.setParentGroupLogId(parentLogId);
            // Whether the log is a parent is worked out from the milestone in this cluster.
            log.setIsParent(milestoneService.isMilestoneParent(milestone, clusterId));
        } else {
            // For a stored log the milestone comes from the log itself, and the milestoneId
            // argument is not used.
            milestone = log.getMilestone();
        }
        milestoneLog = log;
    }

    public MilestoneLog getMilestoneLog() {
        return milestoneLog;
    }

    public Milestone getMilestone() {
        return milestone;
    }

    public List<ConfigurationField> getConfigurationFields() {
        // Fields of the cluster passed to load.
        return milestone.getConfigurationFieldsForCluster(clusterId);
    }

    /**
     * The field view models keyed by field code, in configuration order, showing the log's values.
     */
    public LinkedHashMap<String, ArlFieldViewModel> getFieldViewModels() {
        return FieldViewModelsFactory.getFieldViewModels(getConfigurationFields(), milestoneLog,
                milestoneLogService.getChildren(milestoneLog.getId()),
                getSettings(), resources);
    }

    public MilestoneLog getChildLog(String childLogId) {
        return milestoneLogService.getById(childLogId);
    }

    public void removeChildLog(String childLogId) {
        milestoneLogService.remove(childLogId);
    }

    public String convertOccurredDateToUIString(DateTime occurred) {
        // Formatted in the DateTime's own zone; no conversion to the device zone here.
        return occurred == null ? "" : occurred.toString("yyyy-MM-dd HH:mm");
    }

    /**
     * Writes the value into the log's additional field of that code; an empty value removes the
     * field. Child lists are not stored here: each child is a log of its own.
     */
    public void saveValue(FieldValueView valueView) {
        ConfigurationField configurationField = getConfigurationField(valueView.getCode());
        // Codes that have no configuration field are ignored.
        if (configurationField == null || configurationField.getValueType() == ValueType.CHILD_MILESTONE_LIST)
            return;

        // Removing before adding keeps at most one field per code. When toAdditionalField gives
        // null, the field simply stays removed.
        removeAdditionalField(valueView.getCode());
        MilestoneLogAdditionalField field =
                FieldViewModelsFactory.toAdditionalField(configurationField, valueView.getValue(), resources);
        if (field != null)
            milestoneLog.getAdditionalFields().add(field);
    }

    /**
     * An empty comment is not saved.
     */
    public void saveComment(String fieldCode, String cardKey, CommentItem comment) {
        if (comment == null || comment.getText() == null || comment.getText().trim().isEmpty())
            return;
        // Mutates the passed comment to tie it to the field and card.
        comment.setFieldCode(fieldCode);
        comment.setCardKey(cardKey);
        milestoneLog.getCommentList().add(comment);
        isCommentAdded = true;
    }

    public boolean isCommentAdded() {
        return isCommentAdded;
    }

    public void setPlannedMilestoneLogId(String plannedMilestoneLogId) {
        milestoneLog.setPlannedMilestoneLogId(plannedMilestoneLogId);
    }

    /**
     * Names of the mandatory fields whose value is empty, in field order.
     */
    public List<String> getEmptyMandatoryFieldNames(Collection<ArlFieldViewModel> viewModels) {
        List<String> names = new ArrayList<>();
        for (ArlFieldViewModel viewModel : viewModels) {
            ConfigurationField configurationField = getConfigurationField(viewModel.getCode());
            // View models without a matching configuration field are skipped.
            if (configurationField != null && configurationField.getIsMandatory()
                    && FieldViewModelsFactory.isEmptyValue(viewModel.getValue()))
                names.add(configurationField.getFieldName());
        }
        return names;
    }

    /**
     * A new log gets the (trusted when available) current time and the current port call; every
     * save leaves the log unsynced. A log made from a plan confirms the plan and records whether
     * its values differ from the planned ones; when the plan cannot be confirmed, nothing is stored
     * and false is returned.
     */
    public boolean save() {
        if (isNew) {
            // One instant for both occurred and timeValue; a later save of the same log keeps
            // them.
            DateTime now = getCurrentTime();
            milestoneLog.setOccurred(now);
            milestoneLog.setTimeValue(now);
            PortCall portCall = MarineLoggerApplication.getInstance().getCurrentPortCall();
            milestoneLog.setPortCallId(portCall == null ? null : portCall.getId());
        }
        if (milestoneLog.getPlannedMilestoneLogId() != null) {
            // Worked out before the plan is confirmed. If confirmation fails, these in-memory
            // changes stay on the log but nothing is stored, and isNew stays true, so a retry
            // stamps the time again.
            milestoneLog.setIsPlannedChanged(MilestoneChildDetailsPresentation.isPlannedMilestoneChanged(
                    milestoneLog, milestoneLog.getAdditionalFields(), resources));
            if (!plannedMilestoneLogService.confirmPlannedMilestoneLog(milestoneLog.getPlannedMilestoneLogId()))
                return false;
        }
        // Flags are reset only after the store succeeds.
        milestoneLog.setIsSynced(false);
        milestoneLogService.save(milestoneLog);
        isNew = false;
        isCommentAdded = false;

        // Tells the history screen to reload and records the milestone just logged.
        MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(true);
        MarineLoggerApplication.getInstance().setLastLoggedMilestone(milestone);
        return true;
    }

    /**
     * Children already stored under a new log that is then left unsaved are removed with it.
     */
    public void discard(Collection<ArlFieldViewModel> viewModels) {
        // Children of an edited, already stored log are kept.
        if (!isNew)
            return;
        for (String childLogId : FieldViewModelsFactory.getChildLogIds(viewModels))
            milestoneLogService.remove(childLogId);
    }

    public boolean isPlanAvailable() {
        PortCall portCall = MarineLoggerApplication.getInstance().getCurrentPortCall();
        // Plans are offered only for a new log; isNew short-circuits the lookup.
        return isNew && plannedMilestoneLogService.isExistPlans(milestone.getId(), clusterId,
                portCall == null ? null : portCall.getId(), new ArrayList<>());
    }

    public void addPendingPhoto(File file) {
        // The photo is tied to the log's current id.
        new LogPhotoService(new LogPhotoDBRepository()).addPendingPhoto(milestoneLog.getId(), file);
    }

    public List<Photo> getPhotos() {
        return new LogPhotoService(new LogPhotoDBRepository()).getPhotosByMilestoneLogId(milestoneLog.getId());
    }

    private DateTime getCurrentTime() {
        ArlTimeProvider timeProvider = ArlTimeProvider.getInstance();
        // The time provider may be missing or have no time yet; in that case the device clock is
        // used.
        ArlTime time = timeProvider == null ? null : timeProvider.get();
        return time == null || time.getTime() == null ? DateTime.now() : time.getTime();
    }

    public ConfigurationField getConfigurationField(String code) {
        for (ConfigurationField configurationField : getConfigurationFields()) {
            if (configurationField.getFieldCode().equals(code))
                return configurationField;
        }
        return null;
    }

    private void removeAdditionalField(String code) {
        // Removes through the iterator, so changing the list while looping does not throw, and
        // every entry with the code goes.
        Iterator<MilestoneLogAdditionalField> iterator = milestoneLog.getAdditionalFields().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getFieldCode().equals(code))
                iterator.remove();
        }
    }
}
