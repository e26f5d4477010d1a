/*
 * Dialog fragment that lists the labels of empty mandatory fields under a fixed message. The
 * labels travel in the arguments bundle, while the confirm listener is set separately and called
 * only from OK.
 */
package com.zaldalor.shipping.ui.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldalor.shipping.general.uicontrols.R;

import java.util.ArrayList;

/**
 * Tells the user which mandatory fields are still empty; OK reports onConfirmInvalid.
 */
public class ArlValidationDialog extends DialogFragment {

    private static final String ARG_INVALID_FIELDS = "arl_validation_invalid_fields";

    private OnConfirmInvalidListener onConfirmInvalidListener;

    public interface OnConfirmInvalidListener {
        void onConfirmInvalid();
    }

    /**
     * @param invalidFieldNames labels of the empty mandatory fields
     */
    public static ArlValidationDialog newInstance(ArrayList<String> invalidFieldNames) {
        ArlValidationDialog dialog = new ArlValidationDialog();
        Bundle arguments = new Bundle();
        // Stored in the arguments so the list survives a recreated fragment; the listener set
        // below does not.
        arguments.putStringArrayList(ARG_INVALID_FIELDS, invalidFieldNames);
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnConfirmInvalidListener(OnConfirmInvalidListener onConfirmInvalidListener) {
        this.onConfirmInvalidListener = onConfirmInvalidListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> fields = getArguments().getStringArrayList(ARG_INVALID_FIELDS);
        // The message is the fixed text, a line break, then one label per line. For ["Weight",
        // "Seal"] it ends with a break, then Weight, a break and Seal; with no list it ends with
        // the line break alone.
        String message = getString(R.string.arl_validation_message) + "\n"
                + TextUtils.join("\n", fields != null ? fields : new ArrayList<String>());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.arl_validation_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // OK is the only button; closing the dialog another way does not call the
                    // listener.
                    if (onConfirmInvalidListener != null) {
                        onConfirmInvalidListener.onConfirmInvalid();
                    }
                })
                .create();
    }
}
