package arl.terminal.marinelogger.common.viewModels;

import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;

/**
 * Snapshot of a field's code and value, taken when the value is saved.
 */
public class FieldValueView {
    private final String code;
    private final Object value;

    public FieldValueView(ArlFieldViewModel model) {
        this.code = model.getCode();
        // Keeps whatever reference getValue returns; a mutable value such as a map is not copied
        // here.
        this.value = model.getValue();
    }

    public String getCode() {
        return code;
    }

    public Object getValue() {
        return value;
    }
}
