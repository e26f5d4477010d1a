/*
 * Builds an AlertDialog from the title, message and captions held in the arguments Bundle, so they
 * survive when the fragment is re-created. The listener is a plain field and is not part of the
 * bundle. The static show method is the entry point: it fills the bundle, sets the listener and
 * cancelability, then shows the dialog under TAG.
 */
package arl.terminal.marinelogger.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A message dialog with an OK button (and an optional second button); OK calls the listener.
 */
public class ArlMessageDialog extends DialogFragment {

    public static final String TAG = "ArlMessageDialog";

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    /**
     * Not kept in the arguments, so a dialog re-created by the fragment manager has null here, and
     * OK then only closes it.
     */
    private onConfirmMessageDialogListener listener;

    /**
     * Empty public constructor used when the framework re-creates the fragment; callers go through
     * show instead.
     */
    public ArlMessageDialog() {
    }

    /**
     * A null positive caption means OK; a null negative caption means no second button.
     */
    public static void show(FragmentManager fm, onConfirmMessageDialogListener listener, String title, String message,
                            boolean cancelable, String positiveCaption, String negativeCaption) {
        ArlMessageDialog dialog = new ArlMessageDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positiveCaption);
        args.putString(ARG_NEGATIVE, negativeCaption);
        dialog.setArguments(args);
        // Set directly on the instance after the arguments, because a listener cannot be put in
        // the Bundle.
        dialog.listener = listener;
        dialog.setCancelable(cancelable);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String positive = args.getString(ARG_POSITIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(positive != null ? positive : getString(android.R.string.ok), (d, which) -> {
                    // The listener is null when none was passed or after re-creation, so OK then
                    // just dismisses.
                    if (listener != null)
                        listener.onConfirmMessageDialog();
                });
        // The negative button is added only when a caption was given; its null click listener
        // means it only dismisses the dialog.
        if (args.getString(ARG_NEGATIVE) != null)
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), null);
        return builder.create();
    }

    public interface onConfirmMessageDialogListener {
        void onConfirmMessageDialog();
    }
}
