/*
 * Shows a credit top-up screen. On creation it posts a TopupEvent with status LOAD on the app bus
 * and fills the radio group with four credit amount options. The same fragment subscribes to
 * TopupEvent; an event with LOAD status writes its destination number into the number field, and
 * events with any other status are only logged.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.TopupEvent;
import com.talravik.app.view.util.TalraVikRadioGroup;
import com.squareup.otto.Subscribe;

public class CreditReloadFragment extends BaseFragment implements TalraVikRadioGroup.OnCheckedStateChangedListener {

    @Bind(R.id.f_creadit_reload_radio_group)
    TalraVikRadioGroup radioGroup;

    @Bind(R.id.number)
    TextView number;

    @Bind(R.id.credit_btn)
    Button creditButton;

    @Bind(R.id.debit_btn)
    Button debitButton;

    /**
     * Class simple name, usable as a log or fragment tag.
     */
    public static final String TAG = CreditReloadFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_reload, container, false);
        initializeFragment(view);

        // Status 3 requests a check of the top-up number
        TopupEvent topupEvent = new TopupEvent(getActivity(), TopupEvent.LOAD);
        TalraVikApp.bus().post(topupEvent);
        // Options are added in ascending order of the string resources, from 5 to 50.
        radioGroup.addOption(R.string.add_credit_5);
        radioGroup.addOption(R.string.add_credit_10);
        radioGroup.addOption(R.string.add_credit_25);
        radioGroup.addOption(R.string.add_credit_50);
        return view;
    }

    @Subscribe
    public void topupCheckNumber(TopupEvent event) {
        Log.d("AddCredit", "topupCheckNumber event on BusBrokerService with status = " + event.getStatus() + " and topup event status=" + event.getStatus()
                        + " with the number: " + event.getDestination_msisdn() + " and country is " + event.getCountry());

		Log.d("AddCredit", "Got here on CarrierReloadFragment");

        // Only LOAD changes the screen; there is no default case, so any other status leaves it
        // unchanged.
        switch (event.getStatus()) {
            case TopupEvent.LOAD:
                String destinationMsisdn = event.getDestination_msisdn();
                Log.d("TopupConfirmation", "MSISDN -> " + destinationMsisdn);
                number.setText(destinationMsisdn);


                break;
        }
    }


    @Override
    public void onCheckedStateChanged(int checkedItemIndex) {

    }

    /**
     * Pops the activity's fragment back stack, returning to the previous screen.
     */
    public void doBack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

}
