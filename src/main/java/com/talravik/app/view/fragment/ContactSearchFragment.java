/*
 * Shows the single best contact match for a dialled query and passes a tap on it to a listener.
 * Search results arrive on the event bus in receiveContactSearchResults, which stores the list,
 * the query and the country code and then calls updateView. onResume also calls updateView,
 * redrawing from that stored state. updateView either clears the row or shows the first contact,
 * with the matched part of its name and number set in bold colour by getHighlights. Once
 * addListener has set a listener, a tap looks up the ContactDetail for the first contact and the
 * number on screen and hands it over.
 */
package com.talravik.app.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.OnClick;

import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.events.ContactSearchEvent;
import com.talravik.app.view.util.ContactImageView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ContactSearchFragment extends BaseFragment {

  @Bind(R.id.iv_contact_image) ContactImageView contactImageView;
  @Bind(R.id.tv_contact_name) TextView contactName;
  @Bind(R.id.tv_contact_number) TextView contactNumber;

  /**
   * Foreground colour of the highlighted span in both the name and the number.
   */
  @BindColor(R.color.contact_yellow_green) int HIGHLIGHT_MATCH_COLOR;

  private List<Contact> contactResults;

  private ContactSearchListenerInterface listenerInterface;

  /**
   * Query from the last successful event; it is null until one arrives, and an empty string clears
   * the row.
   */
  private String query;
  /**
   * Prefixed to the query when matching and highlighting phone numbers.
   */
  private String countryCode;

  /**
   * Root view, kept so setEnabled can switch it on and off.
   */
  private View mView;


  @Override
  public void onResume() {
    super.onResume();
    updateView();
  }

  public static ContactSearchFragment newInstance() {
    return new ContactSearchFragment();
  }

  @Override @Nullable
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_contact_search, container, false);
    initializeFragment(mView);
    // clearDisplay writes to mView and the bound views, so it has to run after they are set. The
    // row starts empty and disabled until results arrive.
    clearDisplay();
    return mView;
  }

  @Subscribe
  public void receiveContactSearchResults(ContactSearchEvent event) {
    // Failed events are ignored, so the match already shown stays.
    if (event.isSuccessful()) {
      setContactResults(event.getResults());
      this.query = event.getQuery();
      this.countryCode = event.getCountryCode();
      updateView();
    }
  }

  @OnClick(R.id.rl_fragment_contact_search) public void onContactClicked(View view) {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    startListenerInterfaceCallback();
  }

  public void addListener(ContactSearchListenerInterface listenerInterface) {
    this.listenerInterface = listenerInterface;
  }

  private void setContactResults(List<Contact> contactResults) {
    this.contactResults = contactResults;
  }

  private void updateView() {
    // An empty query clears the row even when old results are stored. A null query, meaning
    // nothing has been received yet, falls through to the results check.
    if (query != null && query.length() == 0) {
      clearDisplay();
    } else if (contactResults != null && !contactResults.isEmpty()) {
      displayBestMatch();
    } else {
      clearDisplay();
    }
  }

  private void displayBestMatch() {
    // Only the first result is shown, so the order of the list decides the best match.
    Contact contact = contactResults.get(0);
    // The start index is found in contact.pattern but the spans are applied to contact.name, so
    // the two strings must line up character for character for the highlight to land right.
    highlightMatchingContactNameText(contact.name, contact.pattern, query);
    // Number matching uses countryCode followed by query. For example, code "1" and query "555"
    // look up and highlight "1555" inside the best matched number.
    highlightMatchingNumberText(contact.getBestMatchedNumber(countryCode+query), countryCode+query);
    setContactMatchCount(contactResults.size());
    contactImageView.setContact(contact);
    contactImageView.updateContactImage();
    contactImageView.setContactImageVisibility(true);
    contactImageView.setStatusImageVisibility(contact.isTalravik());
    setEnabled(true);
  }

  private void clearDisplay() {
    setContactNameText("");
    contactImageView.clearImageView();
    setContactNumber("");
    setContactMatchCount(0);
    // Disables the root view while nothing is shown.
    setEnabled(false);
  }

  private void setEnabled(boolean isEnabled) {
    mView.setEnabled(isEnabled);
  }

  // The match count is not displayed.
  private void setContactMatchCount(int size) {
  }

  private void setContactNumber(String s) {
    contactNumber.setText(s);
  }

  private void startListenerInterfaceCallback() {
    // The number is read back from the TextView, so the lookup uses exactly the text
    // displayBestMatch put there. With no listener or no results, a tap gives only haptic
    // feedback.
    if (listenerInterface != null && contactResults != null && !contactResults.isEmpty()) {
      listenerInterface.onContactSelected(ContactDetail.findByContactAndData(contactResults.get(0).getId(),
          contactNumber.getText().toString()));
    }
  }

  private void highlightMatchingContactNameText(String s, String pattern, String query) {
    // If the query is not in pattern, start is -1 and end is query.length() - 1, so getHighlights
    // rejects the range and shows the name plain. Example: pattern "johnsmith" and query "smi"
    // give the range 4 to 7.
    int start = pattern.indexOf(query);
    int end = start + query.length();
    contactName.setText(getHighlights(s, start, end));
  }

  private void highlightMatchingNumberText(String s, String pattern) {
    // Same search as for the name, except that the pattern is looked for in the displayed number
    // itself.
    int start = s.indexOf(pattern);
    int end = start + pattern.length();
    contactNumber.setText(getHighlights(s, start, end));
  }

  private void setContactNameText(String s) {
    contactName.setText(s);
  }

  private SpannableStringBuilder getHighlights(String s, int start, int end) {
    SpannableStringBuilder sb = new SpannableStringBuilder(s);
    final ForegroundColorSpan fcs = new ForegroundColorSpan(HIGHLIGHT_MATCH_COLOR);
    final StyleSpan bss = new StyleSpan(Typeface.BOLD);
    // Both spans cover start up to end, end excluded. The check drops a missing match, an empty
    // range and a range past the end of s; in those cases the text comes back unstyled.
    if (start > -1 && end > -1 && start < end && s.length() >= end) {
      sb.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      sb.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    return sb;
  }

  /**
   * Set through addListener and called with the ContactDetail of the tapped best match.
   */
  public interface ContactSearchListenerInterface {
    void onContactSelected(ContactDetail contactDetail);
  }
}
