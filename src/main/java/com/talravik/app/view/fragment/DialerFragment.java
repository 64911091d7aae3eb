/*
 * Dial pad screen that picks a portrait or landscape layout, hosts a contact search child fragment
 * and a phone number input child fragment, and keeps the offline-calling switch in step with its
 * stored preference. Each edit of the number is posted on the app bus as a contact search event,
 * and a picked search result writes the contact's number back into the input. The call button
 * posts an outgoing call event and a statistics event only when the number passes validation.
 * onCreateView builds textWatcher before the input fragment is given it, so that order must be
 * kept.
 */
package com.talravik.app.view.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.events.CallEvent;
import com.talravik.app.events.ContactSearchEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.util.PhoneNumberEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class DialerFragment extends BaseDialPadFragment
        implements ContactSearchFragment.ContactSearchListenerInterface {

  private PhoneNumberEditText phoneNumberEditText;
  private TextWatcher textWatcher;
  int contactSearchOriginalHeight;

  @Bind(R.id.ll_fragment_container) FrameLayout flFragmentContainer;
  @Bind(R.id.sw_offline_call) SwitchCompat swOfflineCall;

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
    int layout;
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      layout = R.layout.fragment_dialer_landscape;
    } else {
      layout = R.layout.fragment_dialer;
    }
    View mView = inflater.inflate(layout, container, false);
    initializeFragment(mView);

    // Inflate contact search frameLayout
    inflateContactSearch(savedInstanceState != null);

    // Definition of the textWatcher
    setPhoneNumberTextWatcher();

    // The child fragment manager keeps and restores the phone number edit text of a view made
    // before, so that one is looked up instead of replaced.
    phoneNumberEditText = (PhoneNumberEditText) getChildFragmentManager()
        .findFragmentById(R.id.fm_phone_number_edit_text);
    if (phoneNumberEditText == null) {
      phoneNumberEditText = new PhoneNumberEditText();
      getChildFragmentManager().beginTransaction()
          .replace(R.id.fm_phone_number_edit_text, phoneNumberEditText).commit();
    }
    // The watcher is attached after the lookup-or-create step so it goes to whichever input
    // instance is actually shown.
    phoneNumberEditText.setKeyboardEnabled(false);
    phoneNumberEditText.addTextListener(textWatcher);

    contactSearchOriginalHeight = flFragmentContainer.getHeight();

    // The switch starts from the stored preference each time the view is made;
    // onOfflineCallSwitchClicked writes later changes back.
    swOfflineCall.setChecked(Preferences.OFFLINE_CALLING_ENABLED.getBoolean());

    return mView;
  }

  private void inflateContactSearch(boolean restored) {
    ContactSearchFragment fragment;
    // On a restore the child fragment manager has already re-created the search fragment under the
    // "contact-search" tag, so it is looked up. Otherwise a new one is placed in the container and
    // added to the back stack, and commitAllowingStateLoss lets the commit go ahead even after
    // state was saved. In both cases this fragment registers itself so onContactSelected receives
    // picks.
    if (restored) {
      fragment =
          (ContactSearchFragment) getChildFragmentManager().findFragmentByTag("contact-search");
    } else {
      fragment = ContactSearchFragment.newInstance();
      getChildFragmentManager().beginTransaction()
          .replace(R.id.ll_fragment_container, fragment, "contact-search")
              .addToBackStack(null)
          .commitAllowingStateLoss();
    }
    fragment.addListener(this);
  }

  private void setPhoneNumberTextWatcher() {
    textWatcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      // Runs after every edit: the text goes through PhoneUtils.onlyNumbers and is posted with the
      // input's country or carrier code and this fragment's hashCode, so the search is driven by
      // bus subscribers rather than a direct call.
      @Override public void afterTextChanged(Editable s) {
        String searchString = PhoneUtils.onlyNumbers(s.toString());
        String countryOrCarrierCode = phoneNumberEditText.getCountryCode();
        ContactSearchEvent contactSearchEvent =
            ContactSearchEvent.newInstance(searchString, countryOrCarrierCode, hashCode(), null);
        TalraVikApp.bus().post(contactSearchEvent);
      }
    };
  }

  @OnClick(R.id.ib_call_button) public void onCallButtonClicked(View callButton) {
    // Perform haptic feedback.
    performKeyPressHapticFeedback(callButton);

    // The unformatted number is what gets called; the formatted form is used only for the validity
    // check, and an invalid number returns before any event is posted.
    String phoneNumber = phoneNumberEditText.getUnformattedPhoneNumber();

    if (!PhoneUtils.isValidNumber(PhoneUtils.format(getActivity(), phoneNumber))) return;

    CallEvent callEvent = new CallEvent(getActivity(), CallEvent.OUTGOING, phoneNumber);
    TalraVikApp.bus().post(callEvent);

    try {
      // The payload records the current offline-calling setting. A JSONException is only logged,
      // because the call event has already been posted by then.
      JSONObject statsObject = new JSONObject().put("offline", Preferences.OFFLINE_CALLING_ENABLED.get());
      StatisticsUtil.sendEvent("calling", statsObject);
    } catch (JSONException e) {
      Log.e(getClass().getSimpleName(), "error creating statistics for call");
    }
  }

  @OnClick(R.id.sw_offline_call) public void onOfflineCallSwitchClicked() {
    // The click listener runs after the switch has toggled, so isChecked already holds the new
    // state to store.
    if (swOfflineCall.isChecked()) {
      Preferences.OFFLINE_CALLING_ENABLED.setBoolean(true);
    } else {
      Preferences.OFFLINE_CALLING_ENABLED.setBoolean(false);
    }
  }

  @Override public void onContactSelected(final ContactDetail detail) {
    // A null detail, or one without data, leaves the current number unchanged.
    if (detail != null && detail.data != null) {
      phoneNumberEditText.setAndUpdatePhoneNumber(detail.data);
    }
  }
}
