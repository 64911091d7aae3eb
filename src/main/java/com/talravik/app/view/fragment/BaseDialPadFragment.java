/*
 * Dial-pad fragment that turns key presses into KeyPadEvent posts on the app-wide bus and gives
 * haptic feedback for each. A tap posts the text of the key's first child TextView. A long press
 * on key 0 posts the text of its second child instead. Three boolean options are stored in the
 * arguments bundle by the factory methods. On a configuration change the root's children are
 * removed and the layout is inflated again in place.
 */
package com.talravik.app.view.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;
import butterknife.OnLongClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.KeyPadEvent;

public class BaseDialPadFragment extends BaseFragment {

    /**
     * Argument keys for the three option flags that newInstance writes.
     */
    private static final String IS_FLAG_ENABLED = "flag_enabled";
    private static final String IS_BACKSPACE_ENABLED = "backspace_enabled";
    private static final String IS_HINT_ENABLED = "hint_enabled";

    // Position constants
    private static final int PRIMARY_NUMBER_POSITION = 0;
    /**
     * Child index of the secondary symbol inside a key, read only on a long press of key 0; index
     * 0 holds the key's main text.
     */
    private static final int SECONDARY_SYMBOL_POSITION = 1;


    /**
     * In-call variant, with backspace on and the flag and hint off.
     */
    public static BaseDialPadFragment newInCallInstance() {
        return BaseDialPadFragment.newInstance(false, true, false);
    }

    /**
     * Plain dial variant, with the flag on and backspace and hint off.
     */
    public static BaseDialPadFragment newDialPadInstance() {
        return BaseDialPadFragment.newInstance(true, false, false);
    }

    public static BaseDialPadFragment newInstance(boolean is_flag_enabled, boolean is_backspace_enabled, boolean
            is_hint_enabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FLAG_ENABLED, is_flag_enabled);
        bundle.putBoolean(IS_BACKSPACE_ENABLED, is_backspace_enabled);
        bundle.putBoolean(IS_HINT_ENABLED, is_hint_enabled);
        BaseDialPadFragment bdf = new BaseDialPadFragment();
        bdf.setArguments(bundle);
        return bdf;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        Log.d(BaseDialPadFragment.class.getSimpleName(), "onCreate");
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.component_base_dial_pad, container, false);
        initializeFragment(mView);
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(BaseDialPadFragment.class.getSimpleName(), "onConfigChanged called");
        super.onConfigurationChanged(newConfig);
        ViewGroup viewGroup = (ViewGroup) getView();
        // Clears the children without requesting a layout pass; the addView below triggers one.
        viewGroup.removeAllViewsInLayout(); // Remove ALL views from the list
        // Reuses onCreateView to inflate a fresh layout for the new configuration. Because it
        // inflates with attach set to false, the result has to be added by hand; null is passed as
        // saved state since onCreateView does not read it.
        View view = onCreateView(getActivity().getLayoutInflater(), viewGroup, null);
        viewGroup.addView(view);
    }

    @SuppressWarnings("unused")
    @OnClick(value = {
            R.id.rl_dialpad_0, R.id.rl_dialpad_1, R.id.rl_dialpad_2, R.id.rl_dialpad_3,
            R.id.rl_dialpad_4, R.id.rl_dialpad_5, R.id.rl_dialpad_6, R.id.rl_dialpad_7,
            R.id.rl_dialpad_8, R.id.rl_dialpad_9, R.id.rl_dialpad_10, R.id.rl_dialpad_11
    })
    protected void onDialPadClicked(final RelativeLayout rl_view) {
        // Assumes child 0 of every key is a TextView; a key whose first child reads 5 posts
        // KeyPadEvent("5").
        final TextView tv_view = (TextView) rl_view.getChildAt(PRIMARY_NUMBER_POSITION);

        String newText = tv_view.getText().toString();
        TalraVikApp.bus().post(new KeyPadEvent(newText));
        performKeyPressHapticFeedback(rl_view);
    }

    @SuppressWarnings("unused")
    @OnLongClick(value = R.id.rl_dialpad_0)
    protected boolean onZeroButtonLongPress(RelativeLayout rl_view) {
        final TextView tv_view = (TextView) rl_view.getChildAt(SECONDARY_SYMBOL_POSITION);
        String newText = tv_view.getText().toString();
        TalraVikApp.bus().post(new KeyPadEvent(newText));
        performLongPressHapticFeedback(rl_view);
        // Returning true consumes the long press, so the tap handler does not also post the main
        // digit of key 0.
        return true;
    }

    /**
     * VIRTUAL_KEY for a normal tap and LONG_PRESS below for the held zero key. Both go through
     * View.performHapticFeedback, which does nothing if the view has haptic feedback disabled.
     */
    protected void performKeyPressHapticFeedback(final View v) {
        performHapticFeedback(v, HapticFeedbackConstants.VIRTUAL_KEY);
    }

    protected void performLongPressHapticFeedback(final View v) {
        performHapticFeedback(v, HapticFeedbackConstants.LONG_PRESS);
    }

    private void performHapticFeedback(final View v, int feedbackFlag) {
        v.performHapticFeedback(feedbackFlag);
    }
}
