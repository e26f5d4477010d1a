/*
 * Field view model whose value is an insertion-ordered map of check card view models. It is shown
 * with the check list layout and takes no typed text. Instances come from the nested Builder,
 * which gathers the common settings inherited from ArlFieldViewModel.Builder plus the map. Builder
 * then calls the private constructor, which passes the common settings to super and keeps the map.
 */
package arl.terminal.marinelogger.common.viewModels;

import android.text.InputType;

import arl.terminal.marinelogger.R;

import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.activities.arlComments.CommentItem;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.CommentParameters;
import com.zaldalor.shipping.ui.controls.arlViewModels.cards.ArlCheckCardViewModel;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Check list field: its three-state check cards keyed by card key.
 */
public class CheckListFieldViewModel extends ArlFieldViewModel<LinkedHashMap<String, ArlCheckCardViewModel>> {

    /**
     * Stored as given and may be null; being a LinkedHashMap, iteration follows the order in which
     * cards were inserted.
     */
    private LinkedHashMap<String, ArlCheckCardViewModel> value;

    /**
     * Private, so instances are made only through Builder.build.
     */
    private CheckListFieldViewModel(String key,
                                    List<String> parentKeys,
                                    LinkedHashMap<String, ArlCheckCardViewModel> value,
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
                                    List<CommentItem> commentItems) {
        // Argument order must match the superclass constructor; every argument except value goes
        // there.
        super(key, parentKeys, fieldType, isEnabled, isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour, defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible, isBarcodeEnabled, commentParameters, commentItems);
        this.value = value;
    }

    @Override
    public int getLayoutId() {
        return R.layout.arl_field_control_check_list_item;
    }

    @Override
    public int getInputType() {
        // TYPE_NULL means the field takes no typed text input.
        return InputType.TYPE_NULL;
    }

    @Override
    public LinkedHashMap<String, ArlCheckCardViewModel> getValue() {
        return value;
    }

    @Override
    public void setValue(LinkedHashMap<String, ArlCheckCardViewModel> value) {
        // Replaces the map reference itself rather than merging into the current map.
        this.value = value;
    }

    /**
     * Only value is declared here; all other settings are inherited fields of
     * ArlFieldViewModel.Builder, set through its methods.
     */
    public static class Builder extends ArlFieldViewModel.Builder {
        private LinkedHashMap<String, ArlCheckCardViewModel> value;

        public Builder value(LinkedHashMap<String, ArlCheckCardViewModel> value) {
            this.value = value;
            return this;
        }

        @Override
        public CheckListFieldViewModel build() {
            // Passes the builder's current state; if value was never set, the field starts with a
            // null map.
            return new CheckListFieldViewModel(key, parentKeys, value, fieldType, isEnabled,
                    isMandatory, isSelectOnly, isMoreFeaturesExpanderEnabled, label, code, colour,
                    defaultValues, order, isFullPlace, isOcrVisible, isOcrEnabled, isBarcodeVisible,
                    isBarcodeEnabled, commentParameters, commentItems);
        }
    }
}
