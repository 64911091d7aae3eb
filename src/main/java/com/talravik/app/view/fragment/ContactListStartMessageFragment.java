/*
 * Extends the contact search picker with a start-message menu action that opens an SMS to whatever
 * was typed as a number. onOptionsItemSelected strips percent signs from the last query and passes
 * the result through PhoneUtils.format and onlyNumbers. It then either posts an SMSEvent to open a
 * message or shows an error notification for an invalid number. The search and selection handlers
 * are declared again here with @Subscribe and defer to the parent.
 */
package com.talravik.app.view.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.ContactSearchEvent;
import com.talravik.app.events.ContactSelectedEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.util.PhoneUtils;
import com.squareup.otto.Subscribe;

public class ContactListStartMessageFragment extends ContactListSearchFragment {

    private NotificationEvent notification;

    public static ContactListStartMessageFragment newInstance(String contactType) {
        ContactListStartMessageFragment fragment = new ContactListStartMessageFragment();
        fragment.setContactType(contactType);
        return fragment;
    }

    public ContactListStartMessageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The start_message item comes from the menu the parent inflates; only this subclass makes
        // it visible and enabled.
        MenuItem startMessageMenuItem = menu.findItem(R.id.start_message);
        startMessageMenuItem.setVisible(true);
        startMessageMenuItem.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.start_message) {
            // A query of "%555 1234%" becomes "555 1234" here, before formatting and filtering.
            String dialNumber = mSearchQuery.replace("%", "");
            String formattedNumber = PhoneUtils.format(getActivity(), dialNumber);
            String fixedNumber = PhoneUtils.onlyNumbers(formattedNumber);

            if (PhoneUtils.isValidNumber(fixedNumber)) {
                TalraVikApp.bus().post(new SMSEvent(getActivity(), SMSEvent.OPEN).setNumber(fixedNumber));
            } else {
                notification = new NotificationEvent(getActivity(), NotificationEvent.ERROR).setMessage(getString(R.string.notification_invalid_number)).setLight(false);
                notification.setCloseAfterOk(false);
                TalraVikApp.bus().post(notification);
            }
        }
        // Returns true for every item, including items other than start_message.
        return true;
    }

    @Override
    @Subscribe
    public void onContactSelectedEventReceived(ContactSelectedEvent event) {
        super.onContactSelectedEventReceived(event);
    }

    @Override
    @Subscribe
    public void handleContactSearchEvent(ContactSearchEvent event) {
        super.handleContactSearchEvent(event);
    }

}
