/*
 * Binds the five views of the earned-credits layout into EarnedCreditsAnimatedView's fields by id,
 * and unbind nulls the same five fields. Unlike the dialer binder it has no superclass binder to
 * call and attaches no listeners.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;

public class EarnedCreditsAnimatedView$$ViewBinder<T extends com.talravik.app.view.fragment.EarnedCreditsAnimatedView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // Each pair of calls finds the view and then casts it to the field's type. findRequiredView
    // throws when the id is absent, and the quoted string names the field in that error.
    view = finder.findRequiredView(source, R.id.earned_credits_background1, "field 'background1'");
    target.background1 = finder.castView(view, R.id.earned_credits_background1, "field 'background1'");
    view = finder.findRequiredView(source, R.id.earned_credits_background2, "field 'background2'");
    target.background2 = finder.castView(view, R.id.earned_credits_background2, "field 'background2'");
    view = finder.findRequiredView(source, R.id.earned_credits_coin, "field 'coin'");
    target.coin = finder.castView(view, R.id.earned_credits_coin, "field 'coin'");
    view = finder.findRequiredView(source, R.id.earned_credits_coin_slot, "field 'coin_slot'");
    target.coin_slot = finder.castView(view, R.id.earned_credits_coin_slot, "field 'coin_slot'");
    view = finder.findRequiredView(source, R.id.earned_credits_tv, "field 'earned_credits_tv'");
    target.earned_credits_tv = finder.castView(view, R.id.earned_credits_tv, "field 'earned_credits_tv'");
  }

  @Override public void unbind(T target) {
    target.background1 = null;
    target.background2 = null;
    target.coin = null;
    target.coin_slot = null;
    target.earned_credits_tv = null;
  }
}
