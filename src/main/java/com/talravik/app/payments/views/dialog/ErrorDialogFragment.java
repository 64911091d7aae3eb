/*
 * Builds a one-button AlertDialog from the title resource, message and finish flag stored in its
 * arguments.
 */
package com.talravik.app.payments.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows an error with a title and one OK button, which can also close the screen behind it.
 */
public class ErrorDialogFragment extends DialogFragment {

    private static final String TITLE_ARG = "title";
    private static final String MESSAGE_ARG = "message";
    /**
     * When true, pressing OK also finishes the activity hosting the dialog.
     */
    private static final String FINISH_ARG = "finish_activity";

    /**
     * All three values go into the arguments, so the dialog is rebuilt the same way after
     * recreation.
     */
    public static ErrorDialogFragment newInstance(int titleId, String message, boolean finishActivity) {
        Bundle args = new Bundle();
        args.putInt(TITLE_ARG, titleId);
        args.putString(MESSAGE_ARG, message);
        args.putBoolean(FINISH_ARG, finishActivity);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag is read once into a final local so the click listener can use it.
        final boolean finishActivity = getArguments().getBoolean(FINISH_ARG);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE_ARG))
                .setMessage(getArguments().getString(MESSAGE_ARG))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button always dismisses the dialog; the host activity is finished
                        // only when the flag was set.
                        if (finishActivity) {
                            getActivity().finish();
                        }
                    }
                })
                .create();
    }
}
