/*
 * Binds a CreditsFragment to its layout. bind finds the recycler view, the country rates panel and
 * the country flag selector by id and casts each into the target field, failing if any view is
 * absent. unbind sets all three fields back to null, so code running after unbinding must not use
 * them.
 */
package com.talravik.app.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.talravik.app.R;
import com.talravik.app.view.util.CountryRatesComponent;
import com.talravik.app.view.util.CountrySelector;

public class CreditsFragment$$ViewBinder<T extends CreditsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.cv_country_rates, "field 'countryRatesComponent'");
    target.countryRatesComponent = finder.castView(view, R.id.cv_country_rates, "field 'countryRatesComponent'");
    view = finder.findRequiredView(source, R.id.cv_country_flag_selector, "field 'countrySelector'");
    target.countrySelector = finder.castView(view, R.id.cv_country_flag_selector, "field 'countrySelector'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.countryRatesComponent = null;
    target.countrySelector = null;
  }
}
