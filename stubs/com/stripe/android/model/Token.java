/*
 * Stand-in for the Stripe Android SDK's card token, not Stripe itself: only the id that the
 * stand-in Stripe class issued and recorded.
 */
package com.stripe.android.model;

public class Token {

    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
