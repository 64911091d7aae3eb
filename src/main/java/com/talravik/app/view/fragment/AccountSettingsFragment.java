/*
 * Settings screen whose two buttons each open a dialog over the host activity. Each dialog is
 * created on its first tap and reused on later taps. Both buttons build the same
 * ChangeEmailDialogFragment type and differ only in the fragment-manager tag passed to show.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.talravik.app.R;
import com.talravik.app.payments.views.dialog.ChangeEmailDialogFragment;

public class AccountSettingsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        initializeFragment(mView);
        return mView;
    }

    /**
     * Cached dialog instances that stay null until the matching button is first tapped.
     */
    private ChangeEmailDialogFragment emailDialogFragment;
    private ChangeEmailDialogFragment passwordDialogFragment;

    @OnClick(R.id.btn_email)
    public void onChangeEmailButtonClicked() {
        if(emailDialogFragment == null) {
            emailDialogFragment = ChangeEmailDialogFragment.newInstance();
        }

        // getActivity() must be non-null here, so the tap has to arrive while the fragment is
        // attached.
        emailDialogFragment.show(getActivity().getSupportFragmentManager(), "changeEmail");
    }

    @OnClick(R.id.btn_password)
    public void onChangePasswordButtonClicked() {
        if(passwordDialogFragment == null) {
            passwordDialogFragment = ChangeEmailDialogFragment.newInstance();
        }
        passwordDialogFragment.show(getActivity().getSupportFragmentManager(), "changePassword");
    }
}
