/*
 * A fragment that edits a phone number as a country prefix plus a national number typed on a
 * keypad field, with an image that opens a contact search. The keyboard, contact-icon,
 * text-watcher and initial-number setters only take effect when onCreateView runs, so they must be
 * called before the view is created; setAndUpdatePhoneNumber applies a number to a live view.
 * Contact-search results arrive through onActivityResult or as ActivityResultEvent on the app bus.
 * Both paths match them by internalId, which survives recreation through the saved state.
 */
package com.talravik.app.view.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.ActivityResultEvent;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.activity.ContactSearchActivity;
import com.talravik.app.view.fragment.BaseFragment;
import com.squareup.otto.Subscribe;

public class PhoneNumberEditText extends BaseFragment {

    /**
     * Number last given by setPhoneNumber; while it is null, changePhoneNumber leaves the views
     * untouched.
     */
    private String phoneNumber;

    @Bind(R.id.sp_country)
    CountrySelector spCountry;

    @Bind(R.id.cv_key_pad_edit_text)
    KeyPadEditText keyPadEditText;

    @Bind(R.id.iv_search_contacts)
    ImageView searchContacts;

    private TextWatcher internalTextWatcher;

    /**
     * Only one external watcher is kept, so a second call to addTextListener replaces the first;
     * it is attached only when onCreateView runs.
     */
    private TextWatcher externalTextWatcher;

    private boolean keyboardEnabled = true;

    private boolean hideSelectContacts = false;

    private int internalId;

    public PhoneNumberEditText() {
        // Each instance draws its request code once, in the range 0 to 999, and keeps it in its
        // saved state. Contact-search results are routed back to the instance whose code they carry.
        internalId = (int) (Math.random() * 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the code drawn before recreation, so a result started by the old instance still
        // matches; the freshly drawn value is the fallback when the key is missing.
        if (savedInstanceState != null) internalId = savedInstanceState.getInt("internal_id", internalId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("internal_id", internalId);
    }

    /**
     * The search is started through the activity, so Android delivers its result to the activity
     * rather than to this fragment; this subscriber picks up the ActivityResultEvent from the bus
     * instead. Events without data are dropped because onActivityResult reads extras from data
     * without a null check.
     */
    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            if (event.getRequestCode() == internalId && event.getData() != null) {
                onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.phone_number_edit_text, container, false);
        initializeFragment(mView);
        // Registered once per created view and paired with the unregister in onDestroyView, so
        // results are only handled while the bound views exist.
        TalraVikApp.bus().register(mActivityResultSubscriber);

        // Keyboard and icon settings are applied first, then the watchers are attached, and the
        // stored number is written last.
        updateKeyboard();
        updateContactSearchIcon();
        addComponentListeners();
        changePhoneNumber();

        return mView;
    }

    @Override
    public void onDestroyView() {
        keyPadEditText.removeTextChangedListener(internalTextWatcher);
        keyPadEditText.removeTextChangedListener(externalTextWatcher);
        super.onDestroyView();
        TalraVikApp.bus().unregister(mActivityResultSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == internalId) {
            // data must be non-null here; the bus path filters out null data before calling in.
            String number = data.getStringExtra("number_extra");
            setAndUpdatePhoneNumber(number);
        }
    }

    @OnClick(R.id.iv_search_contacts)
    public void startContactSearchActivity() {
        Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
        // Using internalId as the request code lets each PhoneNumberEditText in the same activity
        // recognise its own result.
        getActivity().startActivityForResult(intent, internalId);
    }

    public void setAndUpdatePhoneNumber(String phoneNumber) {
        setPhoneNumber(phoneNumber);
        changePhoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return spCountry.getPrefix();
    }

    public String getUnformattedPhoneNumber() {
        String phoneNumber = keyPadEditText.getText();
        // Joins prefix and typed text, then keeps only digits, so a prefix such as "+44" with
        // "7700 900123" yields "447700900123".
        return PhoneNumberUtil.normalizeDigitsOnly(spCountry.getPrefix() + phoneNumber);
    }

    public void setKeyboardEnabled(boolean keyboardEnabled) {
        this.keyboardEnabled = keyboardEnabled;
    }

    public void setHideSelectContacts(boolean hideSelectContacts) {
        this.hideSelectContacts = hideSelectContacts;
    }

    /**
     * Needs the view to exist, because the bound fields are null before onCreateView and after
     * unbinding.
     */
    public void setEnabled(boolean isEnabled) {
        keyPadEditText.setEnabled(isEnabled);
        spCountry.setEnabled(isEnabled);
        searchContacts.setEnabled(isEnabled);
    }

    public void addTextListener(TextWatcher textWatcher) {
        this.externalTextWatcher = textWatcher;
    }

    private void addComponentListeners() {
        internalTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the contact icon while the field holds text and shows it again once the
                // field is empty, unless hideSelectContacts is set.
                PhoneNumberEditText.this.toggleContactSearchIcon(s.toString());
            }
        };
        keyPadEditText.addTextChangedListener(internalTextWatcher);
        if (externalTextWatcher != null) {
            keyPadEditText.addTextChangedListener(externalTextWatcher);
        }
    }

    private void updateKeyboard() {
        keyPadEditText.setKeyboardEnabled(keyboardEnabled);
        keyPadEditText.updateKeyboard();
    }

    private void updateContactSearchIcon() {
        if (hideSelectContacts) {
            // The backspace takes the icon's place, and toggleContactSearchIcon never brings the
            // icon back while hideSelectContacts is true.
            keyPadEditText.backspace.setVisibility(View.VISIBLE);
            searchContacts.setVisibility(View.GONE);
        }
    }

    private void changePhoneNumber() {
        if (phoneNumber != null) {
            // The keypad gets the national form while the country selector is driven by the fully
            // formatted form, so both parts come from the same stored number.
            keyPadEditText.setText(PhoneUtils.formatNational(keyPadEditText.getContext(), phoneNumber));
            spCountry.changeSpinnerByPhone(PhoneUtils.format(spCountry.getContext(), phoneNumber));
        }
    }

    private void toggleContactSearchIcon(String text) {
        if (text != null && text.length() > 0) {
            searchContacts.setVisibility(View.GONE);
        } else if (!hideSelectContacts) {
            searchContacts.setVisibility(View.VISIBLE);
        }
    }
}
