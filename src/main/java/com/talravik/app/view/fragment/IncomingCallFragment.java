/*
 * Presents an incoming call: accepting or declining posts an InCallEvent with the current session
 * id to the app bus. Key events received through the bus stop the call tone when home or a volume
 * key is pressed.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.InCallEvent;
import com.talravik.app.util.RingToneVibrateUtil;
import com.squareup.otto.Subscribe;

public class IncomingCallFragment extends BaseFragment {

    private Long sessionId;

    @Bind(R.id.btn_accept_call)
    View btnAcceptCall;

    @Bind(R.id.btn_decline_call)
    View btnDeclineCall;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_incoming_call, container, false);
        initializeFragment(mView);
        return mView;
    }

    /**
     * Sets session id sent with the call events
     *
     * @param sessionId
     */
    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }


    @OnClick(R.id.btn_accept_call)
    public void onAcceptCalledClicked() {
        TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.E_ACCEPT));
    }

    @OnClick(R.id.btn_decline_call)
    public void onDeclineCalledClicked() {
        // Declining sends the same hang-up event as ending an accepted call.
        TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.E_HANG_UP));
    }


    /**
     * If the home or volume buttons are pressed, stops the incoming call tone.
     * @param event
     * @return
     */
    @Subscribe
    public boolean onKeyDown(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode ==KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Calls the ring-tone utility's accepted-or-ended path, while the call itself is
            // neither accepted nor declined here.
            RingToneVibrateUtil.getInstance(getActivity()).onAcceptedOrEndCall();
        }
        // Returns false for every key.
        return false;
    }


}
