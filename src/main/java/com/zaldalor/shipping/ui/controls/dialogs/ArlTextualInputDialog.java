/*
 * Dialog fragment with a single text input. When OK is pressed it passes the entered text,
 * together with the item id kept in its arguments, to a listener; Cancel only closes it.
 */
package com.zaldalor.shipping.ui.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for one line of text for an item and hands it to the listener with the item's id.
 */
public class ArlTextualInputDialog extends DialogFragment {

    private static final String ARG_ITEM_ID = "itemId";
    private static final String ARG_TITLE = "title";

    private OnValueEnteredListener listener;

    /**
     * Public and empty, as the framework recreates fragments through it and restores the arguments
     * bundle.
     */
    public ArlTextualInputDialog() {
    }

    public static void show(FragmentManager fm, String itemId, String title, OnValueEnteredListener listener) {
        ArlTextualInputDialog dialog = new ArlTextualInputDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        args.putString(ARG_TITLE, title);
        dialog.setArguments(args);
        // Kept only in this instance, not in the arguments, so a fragment recreated by the
        // framework has no listener.
        dialog.listener = listener;
        dialog.show(fm, "ArlTextualInputDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The text is passed exactly as typed, untrimmed and possibly empty.
                    if (listener != null)
                        listener.onValueEntered(getArguments().getString(ARG_ITEM_ID), input.getText().toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public interface OnValueEnteredListener {
        void onValueEntered(String itemId, String value);
    }
}
