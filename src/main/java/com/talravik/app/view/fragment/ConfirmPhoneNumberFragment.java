package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.activity.LoginActivity;
import com.talravik.app.view.util.ConfirmCodeEditText;
import com.talravik.app.view.util.PhoneNumberEditText;
import com.sinch.verification.PhoneNumberUtils;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;

/**
 * Phone verification screen. The number is entered and sent first; then the code field, the
 * confirm button and a resend button with a 30-second countdown appear.
 */
public class ConfirmPhoneNumberFragment extends BaseFragment {

    @Bind(R.id.confirm_edit_text)
    ConfirmCodeEditText confirmCodeEditText;

    @Bind(R.id.btn_resend_countdown)
    Button btn_resend_countdown;

    @Bind(R.id.bt_send_phone)
    Button bt_send_phone;

    @Bind(R.id.bt_confirm_code)
    Button bt_confirm_code;

    @Bind(R.id.tv_countdown_description)
    TextView countDown_description;



    private PhoneNumberEditText phoneNumberEditText;

    private LoginEvent event;

    private Verification verification;

    private CountDownTimer countDownTimer;

    /**
     * The event is kept only in this field and is not put into the arguments Bundle.
     */
    public static ConfirmPhoneNumberFragment getInstance(LoginEvent event) {
        ConfirmPhoneNumberFragment instance = new ConfirmPhoneNumberFragment();
        instance.event = event;
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // startCountdown assigns countDownTimer during onCreateView, so it is set here whenever
        // the view was created.
        countDownTimer.cancel();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the listener is created but never attached to a verification
        new VerificationListener() {
            @Override
            public void onInitiated() {
            }

            @Override
            public void onInitiationFailed(Exception e) {
            }

            @Override
            public void onVerified() {
                TalraVikApp.bus().post(event.changeStatus(7));
            }

            @Override
            public void onVerificationFailed(Exception e) {
                NotificationEvent notificationEvent = new NotificationEvent(getActivity(), NotificationEvent.ERROR);
                notificationEvent.setMessage("Invalid confirmation code");
                notificationEvent.setLight(false);
                TalraVikApp.bus().post(notificationEvent);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_phone_number, container, false);
        initializeFragment(view);

        //countdowntimer initializes when we open the screen
        startCountdown();


        StatisticsUtil.sendEvent("confirm_phone_number");
        // Assumes the host is LoginActivity; any other host throws ClassCastException here.
        ActionBar aBar = ((LoginActivity) getActivity()).getSupportActionBar();
        aBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);

        phoneNumberEditText = new PhoneNumberEditText();
        phoneNumberEditText.setKeyboardEnabled(true);
        phoneNumberEditText.setHideSelectContacts(true);

        getChildFragmentManager().beginTransaction().replace(R.id.fm_phone_number_edit_text, phoneNumberEditText).commit();

        return view;
    }

    @Override
    public void onResume() {
        //when we resume this fragments, we get the phone number

        super.onResume();


        // A stored default number means one was already sent, so it is shown read-only and the
        // button layout is left as it is.
        String userPhoneDefault = Preferences.USER_PHONE_DEFAULT.get();
        //if we already had previously sent a phone number to this screen
        if (userPhoneDefault != null) {
            phoneNumberEditText.setAndUpdatePhoneNumber(userPhoneDefault);
            phoneNumberEditText.setEnabled(false);

        }else {
            //if its the first time we come here, we need to retrieve user phone number prefix
            String language = getActivity().getResources().getConfiguration().locale.getCountry().toLowerCase();
            Integer countryPrefix = PhoneUtils.getCountryPrefix(getActivity(), language);
            // Falls back to prefix 1 when the locale's country yields no prefix.
            if (countryPrefix == null) countryPrefix = 1;
            phoneNumberEditText.setAndUpdatePhoneNumber(String.valueOf(countryPrefix));
            //set phone number default with prefix per user location
            phoneNumberEditText.setEnabled(true);


            //first time view reset for entering phone number by user
            bt_send_phone.setVisibility(View.VISIBLE);
            // The code field, confirm, resend and countdown text stay hidden until sendPhone
            // accepts a number.
            bt_confirm_code.setVisibility(View.GONE);
            btn_resend_countdown.setVisibility(View.GONE);
            confirmCodeEditText.setVisibility(View.GONE);
            countDown_description.setVisibility(View.GONE);

            StatisticsUtil.sendEvent("register_phone_number");
        }
    }


    @OnClick(R.id.bt_confirm_code)
    public void confirmCode() {
        //confirmation button listener


        String confirmationCode = confirmCodeEditText.getText();
        // A null code returns here without storing or posting anything.
        if(confirmationCode==null) {
            Log.e("confirm-number","error during confirm code");
            return;
        }

        Log.d("ConfirmPhoneNumber", confirmationCode);


        // The code is passed through Preferences; the status-6 LoginEvent posted next is a fresh
        // event with no code in it.
        Preferences.USER_PHONE_CONFIRMATION_CODE.set(confirmationCode);
        //store user confirmation code from EditText and send the event
        TalraVikApp.bus().post(new LoginEvent().changeStatus(6));

        phoneNumberEditText.setEnabled(false);
        //disable input from keyboard
    }

    @OnClick(R.id.btn_resend_countdown)
    public void resendCode(){

        Log.d("ConfirmPhoneNumberFrag","resend code button clicked");
        // The field holds digits without '+', so it is prefixed before the possibility check and
        // country extraction.
        String phoneNumber = "+" + phoneNumberEditText.getUnformattedPhoneNumber();
        PhoneUtils.PhoneNumber phoneInfo = PhoneUtils.getPhone(phoneNumber);
        // Same check as sendPhone, but a failing number shows no notice and changes nothing.
        if (PhoneNumberUtils.isPossibleNumber(phoneNumber, PhoneUtils.extractCountry(phoneNumber))) {

            //starting countdown then

            PhoneUtils.setDefaultPhoneNumber(phoneInfo);
            // The default number was saved just above, so startCountdown will start the timer.
            startCountdown();
            TalraVikApp.bus().post(new LoginEvent().changeStatus(4));
            bt_send_phone.setVisibility(View.GONE);
            phoneNumberEditText.setEnabled(false);

        }
    }





    @OnClick(R.id.bt_send_phone)
    public void sendPhone() {
        Log.d("ConfirmPhoneNumberFrag","send code button clicked");
        String phoneNumber = "+" + phoneNumberEditText.getUnformattedPhoneNumber();
        PhoneUtils.PhoneNumber phoneInfo = PhoneUtils.getPhone(phoneNumber);
        if (PhoneNumberUtils.isPossibleNumber(phoneNumber, PhoneUtils.extractCountry(phoneNumber))) {

            //starting countdown then

            PhoneUtils.setDefaultPhoneNumber(phoneInfo);
            startCountdown();
            TalraVikApp.bus().post(new LoginEvent().changeStatus(4));
            bt_send_phone.setVisibility(View.GONE);
            phoneNumberEditText.setEnabled(false);
            bt_confirm_code.setVisibility(View.VISIBLE);
            btn_resend_countdown.setVisibility(View.VISIBLE);
            confirmCodeEditText.setVisibility(View.VISIBLE);
            countDown_description.setVisibility(View.VISIBLE);

        } else {
            NotificationEvent event = new NotificationEvent(getActivity(), NotificationEvent.ERROR);
            event.setMessage(getResources().getString(R.string.notification_invalid_number));
            TalraVikApp.bus().post(event);
        }
    }

    /**
     * Disables resend and shows the countdown text, then builds a 30 s timer ticking once a
     * second. It is started only when a default number is stored; otherwise resend stays disabled.
     */
    private void startCountdown(){

        int COUNTDOWN_LENGTH = 30000;
        int COUNTDOWN_INTERVAL = 1000;

        btn_resend_countdown.setClickable(false);
        btn_resend_countdown.setEnabled(false);
        countDown_description.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer(COUNTDOWN_LENGTH, COUNTDOWN_INTERVAL) {

            public void onTick(long millisUntilFinished) {
                // Integer division: 29400 ms left shows "29".
                btn_resend_countdown.setText(String.valueOf(millisUntilFinished /1000));
            }

            public void onFinish() {
                countDown_description.setVisibility(View.INVISIBLE);
                btn_resend_countdown.setText("Resend Code");
                btn_resend_countdown.setClickable(true);
                btn_resend_countdown.setEnabled(true);
                // When the countdown ends, the number field becomes editable again, even after
                // sendPhone disabled it.
                phoneNumberEditText.setEnabled(true);
            }
        };

        //how CountdownTimer works:

        /*

    the "units" for this countdown as argument in CountdownTimer() and for the onTick method is millisecs
    however setText() expects a string, so we need to divide the millisecs by 1000 to go to secs

    So essentially: the onTick method will be our "every sec" method

    and the onFinish() method will be our final "else do something"

    You have to call  .start() of  class.

    Note: the tick callbacks run on the main thread, so heavy operations should be avoided in them.

*/

        String phoneNumber = Preferences.USER_PHONE_DEFAULT.get();
        // On first opening no number is stored yet, so the timer stays idle; sendPhone stores the
        // number before calling this.
        if (phoneNumber != null ) {
            countDownTimer.start();
        }

    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, home-as-up included, is reported as handled and nothing else is done.
        item.getItemId();
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels again here as well as in onDestroyView; cancelling a stopped timer has no
        // effect.
        countDownTimer.cancel();
    }


}
