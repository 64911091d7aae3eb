/*
 * Stand-in for the Stripe Android SDK's card, not Stripe itself: the card details a token is
 * asked for. The stand-in never charges or sends them anywhere.
 */
package com.stripe.android.model;

public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }
}
