/*
 * Holds a parent log's child MilestoneLogs as a map from log id to log for a card list field,
 * together with the id of the milestone those children are made for. The constructor replaces a
 * null map with an empty one, so adding and removing work right after build. addMilestoneLog puts
 * by getId, so adding a log whose id is already present replaces it in its original position.
 * removeMilestoneLog drops an entry by id.
 */
package arl.terminal.marinelogger.common.viewModels;

import android.text.InputType;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;

import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Field of the child logs of a parent log, keyed by log id so that adding a log again replaces it.
 */
public class ChildMilestoneLogsFiledViewModel extends ArlFieldViewModel<LinkedHashMap<String, MilestoneLog>> {

    /**
     * Non-null after construction, unless setValue is later given null.
     */
    private LinkedHashMap<String, MilestoneLog> value;
    private final String childMilestoneId;

    private ChildMilestoneLogsFiledViewModel(String key,
                                             List<String> parentKeys,
                                             LinkedHashMap<String, MilestoneLog> value,
                                             ArlFieldType fieldType,
                                             boolean isEnabled,
                                             boolean isMandatory,
                                             boolean isSelectOnly,
                                             boolean isMoreFeaturesExpanderEnabled,
                                             CharSequence label,
                                             String code,
                                             String colour,
                                             ArrayList<String> defaultValues,
                                             Long order,
                                             boolean isFullPlace,
                                             boolean isOcrVisible,
                                             boolean isOcrEnabled,
                                             boolean isBarcodeVisible,
                                             boolean isBarcodeEnabled,
                                             CommentParameters commentParameters,
                                             List<CommentItem> commentItems,
                                             String childMilestoneId) {
        super(key, parentKeys, fieldType, isEnabled, isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour, defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible, isBarcodeEnabled, commentParameters, commentItems);
        // A null map becomes an empty one so that addMilestoneLog and removeMilestoneLog can be
        // used at once.
        this.value = value == null ? new LinkedHashMap<>() : value;
        this.childMilestoneId = childMilestoneId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.arl_field_control_card_list_item;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_NULL;
    }

    @Override
    public LinkedHashMap<String, MilestoneLog> getValue() {
        return value;
    }

    @Override
    public void setValue(LinkedHashMap<String, MilestoneLog> value) {
        this.value = value;
    }

    /**
     * The milestone that the logs of this list are made for.
     */
    public String getChildMilestoneId() {
        return childMilestoneId;
    }

    /**
     * A null log is ignored.
     */
    public void addMilestoneLog(MilestoneLog log) {
        if (log != null)
            value.put(log.getId(), log);
    }

    public void removeMilestoneLog(String childMilestoneLogId) {
        // An id not in the map leaves it unchanged.
        value.remove(childMilestoneLogId);
    }

    public static class Builder extends ArlFieldViewModel.Builder {
        private LinkedHashMap<String, MilestoneLog> value;
        private String childMilestoneId;

        public Builder value(LinkedHashMap<String, MilestoneLog> value) {
            this.value = value;
            return this;
        }

        public Builder childMilestoneId(String childMilestoneId) {
            this.childMilestoneId = childMilestoneId;
            return this;
        }

        @Override
        public ChildMilestoneLogsFiledViewModel build() {
            // childMilestoneId goes last, after the common settings shared with the superclass.
            return new ChildMilestoneLogsFiledViewModel(key, parentKeys, value, fieldType, isEnabled,
                    isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour,
                    defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible,
                    isBarcodeEnabled, commentParameters, commentItems, childMilestoneId);
        }
    }
}
