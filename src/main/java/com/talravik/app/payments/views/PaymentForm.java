package com.talravik.app.payments.views;

/**
 * The card details a payment screen reads from its form.
 */
public interface PaymentForm {

    String getCardNumber();

    String getCvc();

    Integer getExpMonth();

    Integer getExpYear();
}
