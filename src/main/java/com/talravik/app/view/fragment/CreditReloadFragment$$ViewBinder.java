/*
 * Binds a CreditReloadFragment to its layout. bind finds the credit amount radio group, the number
 * text and the credit and debit buttons by id and casts each into the target field of the same
 * role, failing if any view is absent. unbind sets all four fields back to null, so the fragment
 * must not touch them after unbinding.
 */
package com.talravik.app.view.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.talravik.app.R;
import com.talravik.app.view.util.TalraVikRadioGroup;

public class CreditReloadFragment$$ViewBinder<T extends CreditReloadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.f_creadit_reload_radio_group, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.f_creadit_reload_radio_group, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.number, "field 'number'");
    target.number = finder.castView(view, R.id.number, "field 'number'");
    view = finder.findRequiredView(source, R.id.credit_btn, "field 'creditButton'");
    target.creditButton = finder.castView(view, R.id.credit_btn, "field 'creditButton'");
    view = finder.findRequiredView(source, R.id.debit_btn, "field 'debitButton'");
    target.debitButton = finder.castView(view, R.id.debit_btn, "field 'debitButton'");
  }

  @Override public void unbind(T target) {
    target.radioGroup = null;
    target.number = null;
    target.creditButton = null;
    target.debitButton = null;
  }
}
