/*
 * Lets the user enter a prepaid phone number and ask for top-up options for it. addCredit checks
 * the number and, if valid, stores a PENDING TopupEvent in the event field. PostTask then posts
 * that event on the app bus after startProgress has locked the button and phone field.
 * topupCheckNumber handles the TopupEvent results that come back. A SUCCESS with more than one
 * product opens TopupConfirmActivity. A SUCCESS with one product or fewer, a FAILED result or a
 * parse error shows an error and unlocks the controls. onResume unlocks them in every case.
 */
package com.talravik.app.view.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.TopupEvent;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.activity.TopupConfirmActivity;
import com.talravik.app.view.util.PhoneNumberEditText;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarrierReloadFragment extends BaseFragment implements ContactSearchFragment.ContactSearchListenerInterface {

    @Bind(R.id.f_carrier_reload_add_credit)
    Button addCredit;

    /**
     * Child fragment holding the number. addCredit reads it, onContactSelected writes it, and the
     * progress methods enable or disable it.
     */
    private PhoneNumberEditText phoneNumberEditText;


    /**
     * Kept from the last SUCCESS event so the catch block can log the payload that failed.
     */
    String json;
    /**
     * Written by addCredit before PostTask starts, and posted from the task's background thread.
     */
    TopupEvent event;

    private Integer hMsg;

    public static CarrierReloadFragment newInstance() {
        return new CarrierReloadFragment();
    }

    /**
     * The number is stored under "phone_number_extra". handleArguments reads it only when no phone
     * field was restored.
     */
    public static CarrierReloadFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString("phone_number_extra", phoneNumber);
        CarrierReloadFragment fragment = new CarrierReloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carrier_reload, container, false);
        initializeFragment(view);
        // The child fragment manager restores the phone field of a recreated screen (with the
        // request code of a contact search still open), so that one is looked up, not replaced.
        phoneNumberEditText = (PhoneNumberEditText) getChildFragmentManager().findFragmentById(R.id.f_carrier_reload_phone);
        if (phoneNumberEditText == null) {
            phoneNumberEditText = new PhoneNumberEditText();
            phoneNumberEditText.setKeyboardEnabled(true);
            // Must run after the field is created, because handleArguments does nothing while
            // phoneNumberEditText is null.
            handleArguments();
            getChildFragmentManager().beginTransaction().replace(R.id.f_carrier_reload_phone, phoneNumberEditText).commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        // The success path leaves the controls locked while TopupConfirmActivity is shown. This
        // call restores the button text and re-enables the button and phone field when the user
        // comes back.
        finishProgress();
        super.onResume();
    }

    @Override
    public void onContactSelected(ContactDetail contactDetail) {
        // A null contact or null data leaves the number as it was.
        if ((contactDetail != null) && (contactDetail.data != null))
            phoneNumberEditText.setPhoneNumber(contactDetail.data);
    }

    private void handleArguments() {
        // Instances made by newInstance() have no arguments, so the field stays empty.
        if (getArguments() != null) {
            if (phoneNumberEditText != null)
                phoneNumberEditText.setPhoneNumber(getArguments().getString("phone_number_extra"));
        }
    }

    @OnClick(R.id.f_carrier_reload_add_credit)
    public void addCredit(View view) {
        // The unformatted entry is what goes into the event. The formatted copy is used only for
        // the validity check.
        String userEnteredNumber = phoneNumberEditText.getUnformattedPhoneNumber();
        String userFormattedNumber = PhoneUtils.format(getActivity(), userEnteredNumber);
        if (!PhoneUtils.isValidNumber(userFormattedNumber)) {


            TalraVikApp.bus().post(new NotificationEvent(getActivity(), NotificationEvent.ERROR)
                    .setMessage(getActivity().getString(R.string.notification_invalid_prepaid_number))
                    .setLight(false));

        }
        else {

            event = new TopupEvent(getActivity(), TopupEvent.PENDING);
            event.setDestination_msisdn(userEnteredNumber);

            // onPreExecute runs on the UI thread, so the controls are locked before doInBackground
            // posts the event.
            new CarrierReloadFragment.PostTask().execute();
        }

    }


    private class PostTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            startProgress();
        }

        @Override
        protected Void doInBackground(Void... urls) {

                try {
                    // An exception here is only logged. No result event follows, so the controls
                    // stay locked until onResume.
                    TalraVikApp.bus().post(event);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }


            return null;
        }
    }


    @Subscribe
    public void topupCheckNumber(final TopupEvent event) {


                // Any other status, such as the PENDING event addCredit posts, is ignored.
                switch (event.getStatus()) {
                    case TopupEvent.SUCCESS:
                        try {
                            json = event.getJson();
                            JSONObject json_data = new JSONObject(json);
                            JSONArray json_array = json_data.getJSONArray("products");
                            // A missing "products" key makes getJSONArray throw, which lands in
                            // the catch below.
                            int nbProducts = json_array.length();

                            // For example, a products array of length 0 or 1 gives the no-options
                            // error. A length of 2 or more opens the confirm screen.
                            if (nbProducts <=1) {
                                TalraVikApp.bus().post(new NotificationEvent(getActivity(), NotificationEvent.ERROR)
                                        .setMessage(getActivity().getString(R.string.notification_no_options_number))
                                        .setLight(false));
                                finishProgress();
                            } else {

                                // No finishProgress here. The controls stay locked until onResume
                                // runs on return.
                                Intent intent = new Intent(getActivity(), TopupConfirmActivity.class);
                                intent.putExtra("destination_currency", event.getLocal_currency());
                                intent.putExtra("destination", event.getDestination_msisdn());
                                intent.putExtra("logo", event.getOperator_logo());
                                intent.putExtra("country", event.getCountry());
                                intent.putExtra("country_id", event.getCountry_id());
                                intent.putExtra("products", event.getProducts());
                                // The raw JSON goes along with the parsed fields, so the confirm
                                // screen gets the full product data.
                                intent.putExtra("json", event.getJson());
                                startActivity(intent);
                            }
                        } catch (Throwable t) {
                            // Any failure in this block, not only bad JSON, is logged and unlocks
                            // the controls.
                            Log.e("My App", "Could not parse malformed JSON: \"" + json + "\"");
                            finishProgress();
                        }


                        break;
                    case TopupEvent.FAILED:
                        // The failure reuses the invalid-number message but leaves out
                        // setLight(false).
                        TalraVikApp.bus().post(new NotificationEvent(getActivity(), NotificationEvent.ERROR)
                                .setMessage(getActivity().getString(R.string.notification_invalid_prepaid_number)));
                        finishProgress();
                        break;
                    default:
                        break;
                }



    }





    /**
     * Disables both the button and its clicks, shows loading text, and locks the phone field so
     * the number can't change during the check. getActivity must be attached here.
     */
    private void startProgress() {
        addCredit.setText(getActivity().getString(R.string.notification_topup_button_loading));
        addCredit.setEnabled(false);
        addCredit.setClickable(false);
        phoneNumberEditText.setEnabled(false);
    }

    /**
     * Exact reverse of startProgress, safe to call when already unlocked, as onResume does.
     */
    private void finishProgress() {
        addCredit.setText(getActivity().getString(R.string.add_credit_btn));
        addCredit.setEnabled(true);
        addCredit.setClickable(true);
        phoneNumberEditText.setEnabled(true);
    }




}
