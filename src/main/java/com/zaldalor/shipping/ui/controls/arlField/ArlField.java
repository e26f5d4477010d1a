package com.zaldalor.shipping.ui.controls.arlField;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldalor.shipping.general.uicontrols.R;
import com.zaldalor.shipping.ui.controls.ArlFieldType;
import com.zaldalor.shipping.ui.controls.Tools;
import com.zaldalor.shipping.ui.controls.arlControls.arlComment.ArlCommentConfiguration;
import com.zaldalor.shipping.ui.controls.arlViewModels.fields.ArlFieldViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Field control: a label (arl_field_label), an input (arl_field_input) and an optional comment
 * control (arl_field_comment_control), all taken from the layout. Text, long and double fields
 * are typed and committed on the keyboard action or when the input loses focus; boolean and
 * select-only fields are chosen from the view model's default values through onFieldClick.
 */
public class ArlField extends LinearLayout {

    /**
     * Reports back to the adapter that bound the field.
     */
    public interface OnFieldEventListener {
        /**
         * Called after onFieldValueChanged for the same commit, with the new value.
         */
        void onValueEntered(ArlField field, Object value);

        /**
         * prevValue is the value shown before the commit and may be null; sender is the field
         * itself.
         */
        void onFieldValueChanged(Object prevValue, Object newValue, View sender);

        /**
         * The select input's click always passes true here, and only while the field is enabled.
         */
        void onFieldClick(ArlField field, boolean isSelectClick);
    }

    protected ArlFieldViewModel viewModel;
    protected OnFieldEventListener listener;
    protected Object value;

    public ArlField(Context context) {
        super(context);
    }

    public ArlField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A recycled view can be bound again, so every input setting and listener is set or cleared
     * here. bindValue runs last, after the input is configured for the new view model.
     */
    public void bind(ArlFieldViewModel viewModel, OnFieldEventListener listener) {
        this.viewModel = viewModel;
        this.listener = listener;
        TextView label = findViewById(R.id.arl_field_label);
        if (label != null) {
            // A mandatory field gets a trailing star, e.g. label "Weight" shows as "Weight *".
            label.setText(viewModel.getMandatory() ? viewModel.getLabel() + " *" : viewModel.getLabel());
        }
        setEnabled(viewModel.getEnabled());
        bindCommentControl();
        EditText input = getInputView();
        if (input != null) {
            bindInput(input);
        }
        bindValue();
    }

    /**
     * Shows the view model's value; subclasses whose value is built by the adapter skip it.
     */
    protected void bindValue() {
        setValue(viewModel.getValue());
    }

    private void bindCommentControl() {
        ArlCommentConfiguration commentControl = findViewById(R.id.arl_field_comment_control);
        if (commentControl == null) {
            return;
        }
        if (viewModel.getCommentParameters() == null) {
            commentControl.setVisibility(GONE);
            return;
        }
        commentControl.setVisibility(VISIBLE);
        commentControl.setOwner(viewModel);
        commentControl.setCommentParameters(viewModel.getCommentParameters());
        List<?> comments = viewModel.getCommentItems();
        // The control gets its own list, so changes it makes do not reach the view model's list
        // directly.
        commentControl.setValue(comments == null ? new ArrayList<>() : new ArrayList(comments));
    }

    private void bindInput(EditText input) {
        // Clears an error left on the input by an earlier binding.
        input.setError(null);
        if (isSelectInput()) {
            input.setInputType(InputType.TYPE_NULL);
            input.setFocusable(false);
            input.setCursorVisible(false);
            input.setOnClickListener(view -> {
                if (listener != null && isEnabled()) {
                    listener.onFieldClick(this, true);
                }
            });
            // Cleared so an input that was a typed field before rebinding no longer commits its
            // text.
            input.setOnEditorActionListener(null);
            input.setOnFocusChangeListener(null);
            return;
        }
        // Clears the click listener a select binding may have left.
        input.setOnClickListener(null);
        // The text view model asks for TYPE_NULL, which would make the input read-only.
        int inputType = viewModel.getInputType();
        input.setInputType(inputType == InputType.TYPE_NULL ? InputType.TYPE_CLASS_TEXT : inputType);
        if (viewModel.getFieldType() == ArlFieldType.arlDoubleField) {
            // The number keyboard's listener would refuse a comma as the decimal separator.
            input.setKeyListener(DigitsKeyListener.getInstance("0123456789-.,"));
        }
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.setCursorVisible(true);
        input.setOnEditorActionListener((view, actionId, event) -> {
            // Returning false leaves the keyboard action's default handling in place.
            commitText();
            return false;
        });
        // Posted, as focus can move while the list lays out, when the adapter may not be told.
        input.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                post(this::commitText);
            }
        });
    }

    protected boolean isSelectInput() {
        return viewModel.getSelectOnly() || viewModel.getFieldType() == ArlFieldType.arlBooleanField;
    }

    public EditText getInputView() {
        return findViewById(R.id.arl_field_input);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The input follows the control's enabled state. The select click also checks isEnabled.
        super.setEnabled(enabled);
        EditText input = getInputView();
        if (input != null) {
            input.setEnabled(enabled);
        }
    }

    /**
     * Shows the value; nothing is reported.
     */
    public void setValue(Object value) {
        // The value is not parsed and the view model is not updated.
        this.value = value;
        showValue();
    }

    /**
     * Shows the value the text stands for (e.g. a default value) and gives it to a view model that
     * has none yet; nothing is reported.
     */
    public void setValueFromString(String text) {
        // For a long field, text that does not parse throws NumberFormatException here, because
        // nothing catches it as commitText does.
        this.value = parse(text);
        // A value already in the view model is never overwritten.
        if (viewModel != null && viewModel.getValue() == null) {
            viewModel.setValue(this.value);
        }
        showValue();
    }

    /**
     * A value chosen by the user (e.g. from the default values): shown and reported.
     */
    public void selectValue(String text) {
        // Parsing is not guarded, so a non-number on a long field throws.
        commitValue(parse(text));
    }

    protected void showValue() {
        EditText input = getInputView();
        if (input != null) {
            input.setText(toDisplayString(value));
            input.setError(null);
        }
    }

    /**
     * Parses the typed text; a number that does not parse shows an error and is not committed.
     */
    protected void commitText() {
        EditText input = getInputView();
        if (viewModel == null || input == null || isSelectInput()) {
            return;
        }
        String text = input.getText().toString();
        // Text equal to the shown value commits nothing, e.g. focus lost without editing. A value
        // of 5L shows as "5".
        if (text.equals(toDisplayString(value))) {
            return;
        }
        Object newValue;
        try {
            newValue = parse(text);
        } catch (NumberFormatException e) {
            // The previous value stays and the typed text stays visible with the error.
            input.setError(getResources().getString(R.string.arl_field_invalid_number));
            return;
        }
        commitValue(newValue);
    }

    protected void commitValue(Object newValue) {
        Object prevValue = value;
        // Re-entering the same value, or clearing an empty field (null to null), reports nothing.
        if (isSameValue(prevValue, newValue)) {
            return;
        }
        // Set before the listener is told, so a listener reading this field sees the new value.
        value = newValue;
        showValue();
        if (listener != null) {
            listener.onFieldValueChanged(prevValue, newValue, this);
            listener.onValueEntered(this, newValue);
        }
    }

    private static boolean isSameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Compares text by content, e.g. a String and an Editable holding the same characters.
        if (a instanceof CharSequence && b instanceof CharSequence) {
            return a.toString().equals(b.toString());
        }
        // Different types never match, e.g. Long 5 and Double 5.0.
        return a.equals(b);
    }

    /**
     * Blank text is no value; otherwise the field type decides: Long, Double (comma or point),
     * Boolean (the default values are the true and false strings) or the text itself.
     */
    protected Object parse(String text) {
        // Whitespace-only text means no value, so clearing the input commits null.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        ArlFieldType fieldType = viewModel != null ? viewModel.getFieldType() : null;
        if (fieldType == ArlFieldType.arlLongField) {
            // Trimmed, so " 12 " gives 12L. "1.5" throws NumberFormatException.
            return Long.valueOf(text.trim());
        } else if (fieldType == ArlFieldType.arlDoubleField) {
            return Tools.commaToPointInDouble(text);
        } else if (fieldType == ArlFieldType.arlBooleanField) {
            List<String> dictionary = viewModel.getDefaultValues();
            // Index 0 is the true string and index 1 the false string. They must match exactly,
            // untrimmed.
            if (dictionary != null && dictionary.size() > 0 && text.equals(dictionary.get(0))) {
                return Boolean.TRUE;
            }
            if (dictionary != null && dictionary.size() > 1 && text.equals(dictionary.get(1))) {
                return Boolean.FALSE;
            }
            // Fallback: "true" in any case gives TRUE, anything else FALSE. It never throws.
            return Boolean.valueOf(text.trim());
        }
        return text;
    }

    protected String toDisplayString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Boolean && viewModel != null) {
            List<String> dictionary = viewModel.getDefaultValues();
            if (dictionary != null && dictionary.size() > 1) {
                // Inverse of parse: true shows default value 0, false shows default value 1.
                return dictionary.get((Boolean) value ? 0 : 1);
            }
        }
        // With fewer than two default values a Boolean shows as "true" or "false".
        return value.toString();
    }
}
