package com.talravik.app.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.Contact;
import com.talravik.app.events.CallEvent;
import com.talravik.app.events.InCallEvent;
import com.talravik.app.events.KeyPadEvent;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.fragment.BaseDialPadFragment;
import com.talravik.app.view.fragment.InCallAcceptedFragment;
import com.talravik.app.view.fragment.IncomingCallFragment;

/**
 * The call screen. It shows the call the SIP line holds (handed over by the line when this screen
 * registers on the bus): the accept/decline controls while an incoming call rings, the in-call
 * controls once it is accepted or for an outgoing call. The keypad button shows a dial pad whose
 * keys go to the call as tones. The screen closes when the call ends.
 */
public class InCallActivity extends BaseActivity {

    private CallEvent callEvent;
    private boolean accepted;
    private boolean keypadShown;
    private Fragment controls;
    private Fragment keypad;

    private TextView tvName;
    private TextView tvStatus;
    private TextView tvDigits;
    private View keypadContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering on the bus delivers the line's current call to onCallEvent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_call);

        tvName = (TextView) findViewById(R.id.tv_in_call_name);
        tvStatus = (TextView) findViewById(R.id.tv_in_call_status);
        tvDigits = (TextView) findViewById(R.id.tv_in_call_digits);
        keypadContainer = findViewById(R.id.fl_in_call_keypad);

        if (callEvent == null) {
            // No call going on.
            finish();
            return;
        }
        showCall();
    }

    @Subscribe
    public void onCallEvent(CallEvent event) {
        if (event != callEvent) {
            // Another call: its own state.
            accepted = false;
            keypadShown = false;
            callEvent = event;
        }
        if (tvName != null) {
            showCall();
        }
    }

    @Subscribe
    public void onInCallEvent(InCallEvent event) {
        if (callEvent == null || event.getSessionId() == null || !event.getSessionId().equals(callEvent.getSessionId())) {
            return;
        }
        switch (event.getStatus()) {
            case InCallEvent.E_ACCEPT:
            case InCallEvent.E_ESTABLISHED:
                accepted = true;
                showCall();
                break;
            case InCallEvent.A_KEYPAD:
                keypadShown = !keypadShown;
                showKeypad();
                break;
        }
    }

    /**
     * Keys typed on the in-call dial pad go to the call as tones.
     */
    @Subscribe
    public void onKeyPadEvent(KeyPadEvent event) {
        if (keypadShown && callEvent != null && event.getStatus() == KeyPadEvent.ADD_DIGIT) {
            tvDigits.append(event.getKey());
            TalraVikApp.bus().post(new InCallEvent(callEvent.getSessionId(), InCallEvent.A_DTMF, event.getKey()));
        }
    }

    /**
     * The incoming-call screen listens for the volume and home keys to silence the ringing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TalraVikApp.bus().post(event);
        return super.onKeyDown(keyCode, event);
    }

    private void showCall() {
        if (isFinishing()) {
            return;
        }
        if (callEvent.getStatus() == CallEvent.ENDING) {
            finish();
            return;
        }
        tvName.setText(displayName(callEvent.getNumber()));

        boolean ringing = callEvent.getStatus() == CallEvent.INCOMING && !accepted && callEvent.getStartTime() == null;
        if (ringing) {
            tvStatus.setText(R.string.in_call_incoming);
        } else if (callEvent.getStartTime() != null) {
            tvStatus.setText(R.string.in_call_connected);
        } else if (callEvent.getStatus() == CallEvent.INCOMING) {
            tvStatus.setText(R.string.in_call_connecting);
        } else {
            tvStatus.setText(R.string.in_call_calling);
        }

        if (controls == null) {
            // After a restart the fragment manager brings back the controls shown before.
            controls = getSupportFragmentManager().findFragmentById(R.id.fl_in_call_controls);
        }
        if (ringing) {
            if (!(controls instanceof IncomingCallFragment)) {
                showControls(new IncomingCallFragment());
            }
            ((IncomingCallFragment) controls).setSessionId(callEvent.getSessionId());
        } else {
            if (!(controls instanceof InCallAcceptedFragment)) {
                showControls(new InCallAcceptedFragment());
            }
            ((InCallAcceptedFragment) controls).setSessionId(callEvent.getSessionId());
        }
        showKeypad();
    }

    private void showControls(Fragment fragment) {
        controls = fragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_in_call_controls, fragment)
                .commitAllowingStateLoss();
    }

    private void showKeypad() {
        if (keypadShown && keypad == null) {
            keypad = getSupportFragmentManager().findFragmentById(R.id.fl_in_call_keypad);
            if (keypad == null) {
                keypad = BaseDialPadFragment.newInCallInstance();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_in_call_keypad, keypad)
                        .commitAllowingStateLoss();
            }
        }
        keypadContainer.setVisibility(keypadShown ? View.VISIBLE : View.GONE);
        tvDigits.setVisibility(keypadShown ? View.VISIBLE : View.GONE);
        if (!keypadShown) {
            tvDigits.setText("");
        }
    }

    /**
     * The contact's name, else the number formatted, else the number as it came.
     */
    private String displayName(String number) {
        if (number == null) {
            return "";
        }
        Contact contact = Contact.findContactByNumber(number);
        if (contact != null && contact.name != null) {
            return contact.name;
        }
        String formatted = PhoneUtils.format(this, number);
        return PhoneUtils.isValidNumber(formatted) ? formatted : number;
    }
}
