/*
 * Connects a PhoneNumberEditText to its inflated views. bind looks up the country selector, the
 * keypad text field and the contact-search image by id, and stores each one in the target's
 * fields. It also makes a click on the image call startContactSearchActivity through a debouncing
 * listener. unbind clears the same three fields.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;

// Generated code from Butter Knife. Do not modify!
public class PhoneNumberEditText$$ViewBinder<T extends PhoneNumberEditText> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so all three views
    // must exist in the source layout.
    view = finder.findRequiredView(source, R.id.sp_country, "field 'spCountry'");
    target.spCountry = finder.castView(view, R.id.sp_country, "field 'spCountry'");
    view = finder.findRequiredView(source, R.id.cv_key_pad_edit_text, "field 'keyPadEditText'");
    target.keyPadEditText = finder.castView(view, R.id.cv_key_pad_edit_text, "field 'keyPadEditText'");
    // The description names both the field and the method because this one lookup serves the field
    // assignment and the click wiring below.
    view = finder.findRequiredView(source, R.id.iv_search_contacts, "field 'searchContacts' and method 'startContactSearchActivity'");
    target.searchContacts = finder.castView(view, R.id.iv_search_contacts, "field 'searchContacts'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.startContactSearchActivity();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listener stays on the image view.
   */
  @Override public void unbind(T target) {
    target.spCountry = null;
    target.keyPadEditText = null;
    target.searchContacts = null;
  }
}
