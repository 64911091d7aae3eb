/*
 * Stand-in for the Stripe Android SDK's Stripe class, not Stripe itself. No card is ever charged
 * and nothing leaves the device. Billing answers unpaid: createToken reports an error and issues
 * no token. Only test code may switch it to paid (setPaid(true)); then createToken issues a new
 * token id and records it, and the backend replacement accepts a purchase only for a token id
 * that isPaidToken confirms. Like the SDK, the answer comes later, on the main thread.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Stripe {

    private static final Set<String> PAID_TOKENS = Collections.synchronizedSet(new HashSet<String>());
    private static volatile boolean paid;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    /**
     * For tests only: whether cards are charged from now on.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaidToken(String tokenId) {
        return PAID_TOKENS.contains(tokenId);
    }

    public void createToken(Card card, final TokenCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    String id = "tok_" + UUID.randomUUID().toString().replace("-", "");
                    PAID_TOKENS.add(id);
                    callback.onSuccess(new Token(id));
                } else {
                    callback.onError(new Exception("The card was not charged: payments are not available."));
                }
            }
        });
    }
}
