/*
 * Stand-in for the Stripe Android SDK's token callback, not Stripe itself: the answer to
 * Stripe.createToken, either a token or the reason there is none.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
