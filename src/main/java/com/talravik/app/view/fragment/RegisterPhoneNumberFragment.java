/*
 * Collects the phone number and optional referral code during login, or skips the screen when the
 * user is already active. A LoginEvent passed to getInstance carries the login state: the fragment
 * prefills the number from it, writes the saved number and referral code into it and posts it on
 * the bus with a new status. The number is typed into a child PhoneNumberEditText fragment added
 * in onCreateView. The referral field is filled from preferences when the view is created and on
 * each resume.
 */
package com.talravik.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.activity.LoginActivity;
import com.talravik.app.view.activity.TOSActivity;
import com.talravik.app.view.util.PhoneNumberEditText;

public class RegisterPhoneNumberFragment extends BaseFragment{

    @Bind(R.id.referral_code) EditText tvReferrerCode;
    @Bind(R.id.tos_link) TextView termsOfServiceLink;

    private PhoneNumberEditText phoneNumberEditText;
    private static final String TAG = RegisterPhoneNumberFragment.class.getSimpleName();
    /**
     * Shared login state that this fragment edits and posts; it is set only by getInstance.
     */
    private LoginEvent event;

    public RegisterPhoneNumberFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory: the constructor leaves event null, and onCreateView and savePhoneNumber
     * both call it.
     */
    public static RegisterPhoneNumberFragment getInstance(LoginEvent event){
        RegisterPhoneNumberFragment fragment =  new RegisterPhoneNumberFragment();
        fragment.event = event;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // An already active user skips phone number registration
        if (Preferences.USER_ACTIVE.getBoolean()){
            // No layout is inflated on this path, so the method returns a null view and the fields
            // stay unbound.
            TalraVikApp.bus().post(event.changeStatus(7));
        }else {
            view = inflater.inflate(R.layout.fragment_register_phone_number, container, false);
            initializeFragment(view);

             phoneNumberEditText = new PhoneNumberEditText();
            phoneNumberEditText.setKeyboardEnabled(true);

            // The child editor replaces whatever sits in the container, so a rebuilt view never
            // holds two editors.
            getChildFragmentManager().beginTransaction().replace(
                    R.id.fm_phone_number_edit_text, phoneNumberEditText).commit();
            setDefaultNumber();
            setDefaultReferral();
            // The host must be LoginActivity; Up navigation is turned off on this screen.
            ActionBar aBar = ((LoginActivity) getActivity()).getSupportActionBar();
            aBar.setDisplayHomeAsUpEnabled(false);
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-reading on resume shows a referral code stored while another screen, such as the
        // terms page, was in front.
        setDefaultReferral();
    }

    private void setDefaultNumber(){
        try {
            phoneNumberEditText.setHideSelectContacts(true);
            // A null number leaves the field empty; a number whose full form contains INVALID is
            // logged but not prefilled.
            if (event.getPhoneNumber() != null) {
                Log.d("PhoneNumber", event.getPhoneNumber().getFullNumber());
                if (!event.getPhoneNumber().getFullNumber().contains("INVALID"))
                    phoneNumberEditText.setPhoneNumber(event.getPhoneNumber().getFullNumber());
            }
        }catch (Exception e){
            // Any failure while prefilling is only logged, and the user types the number by hand.
            Log.e("ERROR", "Failed to load the Default country and number");
        }
    }

    private void setDefaultReferral(){
        String referrerCode = Preferences.USER_REFERRER.get();
        try {
            Log.d("REFERRER", "Referral Code is " + referrerCode);
            // An empty code leaves the field as it is; a null preference or an unbound field
            // throws and is only logged.
            if (referrerCode.length() > 0) {
                tvReferrerCode.setText(referrerCode);
            }
        } catch (Exception e) {
            Log.d("REFERRER", "Could not find the referral code");
        }
    }

    @OnClick(R.id.tos_link)
    public void viewTermsOfService(){
        Intent myIntent = new Intent(getActivity(), TOSActivity.class);
        startActivity(myIntent);
    }

    /**
     * A valid number is written into event and stored, with the referral code, as the default
     * number the SMS code goes to (status 4); the confirmation screen then takes the code (status
     * 5). Invalid input posts a notification instead.
     */
    @OnClick(R.id.bt_save_phone_number)
    public void savePhoneNumber() {
        // The raw digits are formatted first, and validation checks the formatted string.
        String number = PhoneUtils.format(getActivity(), phoneNumberEditText.getUnformattedPhoneNumber());
        if (PhoneUtils.isValidNumber(number)) {
            event.setPhoneNumber(PhoneUtils.getPhone(number));
            event.setReferrerCode(tvReferrerCode.getText().toString());
            // The number is stored as the default phone number before the status change is posted,
            // so listeners can read it.
            PhoneUtils.setDefaultPhoneNumber(event.getPhoneNumber());
            Preferences.USER_REFERRER.set(event.getReferrerCode());
            TalraVikApp.bus().post(event.changeStatus(4));
            // This second post is a fresh LoginEvent, so it carries no number or referral code.
            TalraVikApp.bus().post(new LoginEvent().changeStatus(5));
        }else {

            TalraVikApp.bus().post(
                    new NotificationEvent(getActivity(), NotificationEvent.ERROR)
                            .setLight(false).setMessage(getString(R.string.notification_invalid_number))
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
