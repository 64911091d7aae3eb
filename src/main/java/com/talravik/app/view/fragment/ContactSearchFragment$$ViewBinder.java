/*
 * Binds a ContactSearchFragment to its layout. bind finds three required views by id and casts
 * each into the matching target field, failing if a view is absent. It puts a debounced click
 * listener on the row container that calls onContactClicked, and it reads the highlight colour
 * from resources. unbind sets the three view fields back to null.
 */
package com.talravik.app.view.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talravik.app.R;
import com.talravik.app.view.util.ContactImageView;

public class ContactSearchFragment$$ViewBinder<T extends ContactSearchFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_contact_image, "field 'contactImageView'");
    target.contactImageView = finder.castView(view, R.id.iv_contact_image, "field 'contactImageView'");
    view = finder.findRequiredView(source, R.id.tv_contact_name, "field 'contactName'");
    target.contactName = finder.castView(view, R.id.tv_contact_name, "field 'contactName'");
    view = finder.findRequiredView(source, R.id.tv_contact_number, "field 'contactNumber'");
    target.contactNumber = finder.castView(view, R.id.tv_contact_number, "field 'contactNumber'");
    // The row container is looked up only to attach the listener, so no field holds it and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.rl_fragment_contact_search, "method 'onContactClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContactClicked(p0);
      }
    });
    Context context = finder.getContext(source);
    // The colour comes from the source's Context and is stored as a plain int, so unbind leaves it
    // in place.
    target.HIGHLIGHT_MATCH_COLOR = context.getResources().getColor(R.color.contact_yellow_green);
  }

  @Override public void unbind(T target) {
    target.contactImageView = null;
    target.contactName = null;
    target.contactNumber = null;
  }
}
