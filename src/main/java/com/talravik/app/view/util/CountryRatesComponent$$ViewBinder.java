/*
 * Binds the three credit text views of a CountryRatesComponent and loads its unavailable label
 * from the source's resources. Each view is looked up by id, which fails with the quoted field
 * name in the message when the id is absent, and then cast to its field type.
 */
package com.talravik.app.view.util;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class CountryRatesComponent$$ViewBinder<T extends CountryRatesComponent> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_sms_credits, "field 'totalSms'");
    target.totalSms = finder.castView(view, R.id.tv_sms_credits, "field 'totalSms'");
    view = finder.findRequiredView(source, R.id.tv_landline_credits, "field 'totalLandline'");
    target.totalLandline = finder.castView(view, R.id.tv_landline_credits, "field 'totalLandline'");
    view = finder.findRequiredView(source, R.id.tv_mobile_credits, "field 'totalMobile'");
    target.totalMobile = finder.castView(view, R.id.tv_mobile_credits, "field 'totalMobile'");
    // The label is read through the context of the source. unbind does not clear it; it clears
    // only the three views.
    target.UNAVAILABLE = finder.getContext(source).getResources().getString(R.string.unavailable);
  }

  @Override public void unbind(T target) {
    target.totalSms = null;
    target.totalLandline = null;
    target.totalMobile = null;
  }
}
