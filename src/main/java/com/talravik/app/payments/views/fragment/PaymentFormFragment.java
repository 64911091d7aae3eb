/*
 * Shows a card entry form and exposes its inputs through the PaymentForm getters. On save, the
 * fragment passes itself to the host PaymentActivity, which can read the values back through those
 * getters. onCreateView inflates the layout, hands it to initializeFragment and only then fills
 * the year spinner. An event-bus handler relabels the save button with the product price while
 * checkout is in progress.
 */
package com.talravik.app.payments.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.OnClick;

import com.talravik.app.R;
import com.talravik.app.events.PaymentEvent;
import com.talravik.app.payments.views.PaymentForm;
import com.talravik.app.payments.views.activity.PaymentActivity;
import com.talravik.app.util.DateUtil;
import com.talravik.app.view.fragment.BaseFragment;
import com.squareup.otto.Subscribe;

import java.util.List;

public class PaymentFormFragment extends BaseFragment implements PaymentForm {

    @Bind(R.id.save) Button saveButton;
    @Bind(R.id.number) EditText cardNumber;
    @Bind(R.id.cvc) EditText cvc;
    @Bind(R.id.expMonth) Spinner monthSpinner;
    @Bind(R.id.expYear) Spinner yearSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payment_form_fragment, container, false);
        initializeFragment(rootView);
        // Reads yearSpinner, so it must come after initializeFragment(rootView) has been given the
        // root view.
        setYearSpinnerEntries();

        return rootView;
    }

     private void setYearSpinnerEntries() {
        // The spinner items are plain strings; getExpYear later parses the selected one back into
        // a number through getInteger.
        List<String> years = DateUtil.getYearRange(20);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);
     }

    @OnClick(R.id.save)
    public void onSaveButtonClicked(View view) {
        saveForm(view);
    }

    @Override
    public String getCardNumber() {
        return cardNumber.getText().toString();
    }

    @Override
    public String getCvc() {
        return cvc.getText().toString();
    }

    @Override
    public Integer getExpMonth() {
        return getInteger(monthSpinner);
    }

    @Override
    public Integer getExpYear() {
        return getInteger(yearSpinner);
    }

    /**
     * The host activity must be a PaymentActivity, or the cast throws ClassCastException.
     */
    public void saveForm(View v) {
        ((PaymentActivity)getActivity()).saveCreditCard(this);
    }

    @Subscribe
    public void handlePaymentEvent(PaymentEvent event) {
        // Only IN_CHECKOUT changes the UI, and every other status is ignored. For example, a price
        // string of "$4.99" labels the button "Pay $4.99".
        switch (event.getStatus()) {
            case PaymentEvent.IN_CHECKOUT:
                setPaymentButtonText(String.format("Pay %s", event.getProduct().getPriceString()));
                break;
            default:
                break;
        }
    }

    private void setPaymentButtonText(String text) {
        saveButton.setText(text);
    }

    private void setDefaultCardNumber() {
        cardNumber.setText("4242424242424242");
    }

    /**
     * Parses the text of the selected item, so "2031" gives 2031, while a non-numeric item such as
     * "MM" gives 0 rather than throwing.
     */
    private Integer getInteger(Spinner spinner) {
        Integer val;
        try {
            val = Integer.parseInt(spinner.getSelectedItem().toString());
        } catch (NumberFormatException e) {
            val = 0;
        }
        return val;
    }
}
