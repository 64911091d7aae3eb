/*
 * Shows a dialog prefilled with the stored e-mail address and, on save, posts an
 * UpdateProfileEvent with the new address; cancel only dismisses the dialog.
 */
package com.talravik.app.payments.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.UpdateProfileEvent;
import com.talravik.app.preferences.Preferences;

/**
 * Asks for a new e-mail address and sends it as a profile update, together with the stored name,
 * birthday and gender, so the update changes nothing else.
 */
public class ChangeEmailDialogFragment extends DialogFragment {

    public static ChangeEmailDialogFragment newInstance() {
        return new ChangeEmailDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with no parent because the AlertDialog places it itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_email, null);
        final EditText email = (EditText) view.findViewById(R.id.et_email);
        email.setText(Preferences.USER_EMAIL.get());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_email_title)
                .setView(view)
                .setPositiveButton(R.string.change_email_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TalraVikApp.bus().post(new UpdateProfileEvent(getActivity())
                                .setName(Preferences.USER_NAME.get())
                                .setBirthday(Preferences.USER_BIRTHDAY.get())
                                .setGender(Preferences.USER_GENDER.get())
                                .setEmail(email.getText().toString().trim()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
