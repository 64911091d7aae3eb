/*
 * Shows the controls of an accepted call and turns taps into InCallEvent posts on the app bus,
 * each tagged with the session id given to setSessionId. Mute and speaker keep local on/off flags,
 * and their new value is sent as a "true" or "false" string. Hang-up and keypad send bare actions.
 * updateButtonColor toggles the tapped button layouts between the active and default colors.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.InCallEvent;

public class InCallAcceptedFragment extends BaseFragment {

    /**
     * Toggled on each mute tap; it starts off, so the first tap sends "true".
     */
    private boolean isMute = false;

    private boolean isLoudspeaker = false;

    @BindColor(R.color.md_black_1000_transparent90)
    int DEFAULT_BUTTON_COLOR;

    @BindColor(R.color.md_black_1000)
    int ACTIVE_BUTTON_COLOR;

    /**
     * Null until setSessionId is called; events posted before then carry a null session id.
     */
    private Long sessionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_accepted_call, container, false);
        initializeFragment(mView);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sets session id - used for publishing button events
     * @param sessionId
     */
    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }


    /**
     * End call button.
     *
     * @param btn
     */
    @OnClick(R.id.btn_end_call)
    public void onEndCallButtonClicked(ImageButton btn) {
        TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.E_HANG_UP));
    }

    @OnClick(R.id.btn_mute)
    public void onMuteButtonClicked(RelativeLayout view) {
        updateButtonColor(view, ACTIVE_BUTTON_COLOR);
        isMute = !isMute;
        TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.A_MUTE, String.valueOf(isMute)));
    }

    /**
     * Speaker button
     *
     * @param view
     */
    @OnClick(R.id.btn_speaker)
    public void onSpeakerButtonClicked(RelativeLayout view) {
        updateButtonColor(view, ACTIVE_BUTTON_COLOR);
        isLoudspeaker = !isLoudspeaker;
        TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.A_SPEAKER, String.valueOf(isLoudspeaker)));
    }

    /**
     * KeyPad Button
     *
     * @param view
     */
    @OnClick(R.id.btn_keypad)
    public void onKeyPadButtonClicked(RelativeLayout view) {
        // The keypad keeps no flag here; only its color toggles.
        updateButtonColor(view, ACTIVE_BUTTON_COLOR);
        TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.A_KEYPAD));
    }

    /**
     * Updates the In Call Buttons colors to active colors if view is tapped or
     * of default colors if the view is tapped again indicating deactivation
     * @param view
     */
    private void updateButtonColor(RelativeLayout view, int desiredColor) {
        // Expects the button layout to hold the icon as child 0 and the label as child 1.
        TextView tv = ((TextView) view.getChildAt(1));
        ImageView iv = (ImageView) view.getChildAt(0);
        boolean isSelected = true;
        // The label color acts as the toggle state. If it already equals the requested color, the
        // button switches back to DEFAULT_BUTTON_COLOR and is deselected. Otherwise it takes the
        // requested color and is selected.
        if (tv.getCurrentTextColor() == desiredColor) {
            desiredColor = DEFAULT_BUTTON_COLOR;
            isSelected = false;
        }

        iv.setColorFilter(desiredColor);
        tv.setTextColor(desiredColor);
        iv.setSelected(isSelected);
        // performs haptic feedback
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }
}
