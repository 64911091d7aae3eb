/*
 * Builds the checkout screen for the product this activity received from the bus, then turns the
 * card from the form into a Stripe token and posts the matching purchase event. The product field
 * is filled by handlePaymentEvent while super.onCreate registers the screen, and onCreate reads it
 * right after that. saveCreditCard asks Stripe for a token, and pay picks a TopupEvent or a
 * PaymentEvent by the product's class. handleTopupEvent turns the answer to a top-up this screen
 * sent into a notification, matching the answer by the event's context.
 */
package com.talravik.app.payments.views.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.PaymentEvent;
import com.talravik.app.events.TopupEvent;
import com.talravik.app.payments.db.Product;
import com.talravik.app.payments.db.SubscriptionProduct;
import com.talravik.app.payments.db.TopUpProduct;
import com.talravik.app.payments.views.PaymentForm;
import com.talravik.app.payments.views.fragment.PaymentFormFragment;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.BaseActivity;
import com.talravik.app.view.util.ProductCheckoutView;

/**
 * Card payment of the product in checkout. The broker hands the product over by producing the
 * checkout PaymentEvent when this screen registers on the bus. The card becomes a Stripe token,
 * which pays a product or subscription (PaymentEvent PENDING) or a carrier top-up (TopupEvent
 * PURCHASE); without a token the purchase fails the way the server's refusal does
 * (PaymentEvent CONSUMED_FAILURE).
 */
public class PaymentActivity extends BaseActivity {

    /**
     * Value of the TopupEvent type field for the top-ups this screen sends, all of which carry a
     * card token.
     */
    private static final String CARD_TOPUP_TYPE = "card";

    /**
     * Set once by handlePaymentEvent and not replaced afterwards; onCreate, getProductDetails, pay
     * and the token error path all read it.
     */
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering on the bus here delivers the product in checkout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.payment_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The checkout header shows the name with any credits, e.g. "550 Credits", and one line of
        // details chosen by getProductDetails.
        ProductCheckoutView checkoutView = (ProductCheckoutView) findViewById(R.id.product_checkout);
        checkoutView.setProductName(product.getProductString());
        checkoutView.setProductFeatures(getProductDetails());
        checkoutView.setProductImage(R.mipmap.ic_wallet);

        // The form is added only on first creation, because the fragment manager restores it after
        // a configuration change. Replacing it again would put an empty form in place of the
        // restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.payment_form_container, new PaymentFormFragment())
                    .commit();
        }
    }

    /**
     * SubscriptionProduct and TopUpProduct both extend Product directly, so the checks never
     * overlap. A subscription shows its features (e.g. "SMS,VOICE"), a top-up the number it tops
     * up, and any other product its price (e.g. "$4.99").
     */
    private String getProductDetails() {
        if (product instanceof SubscriptionProduct) {
            return ((SubscriptionProduct) product).getFeatures();
        } else if (product instanceof TopUpProduct) {
            return ((TopUpProduct) product).getDestination();
        }
        return product.getPriceString();
    }

    public void saveCreditCard(PaymentForm form) {
        Card card = new Card(form.getCardNumber(), form.getExpMonth(), form.getExpYear(), form.getCvc());

        // Stripe answers through the callback rather than a return value. onSuccess goes on to
        // pay, and onError posts a PaymentEvent with a null token and a failure status, so
        // listeners handle it like a refused charge.
        new Stripe(this).createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                pay(token);
            }

            @Override
            public void onError(Exception error) {
                Log.e(PaymentActivity.class.getSimpleName(), "no card token: " + error.getMessage());
                TalraVikApp.bus().post(new PaymentEvent(PaymentActivity.this, null, Preferences.COMM_USER.get(), product)
                        .setStatus(PaymentEvent.CONSUMED_FAILURE));
            }
        });
    }

    private void pay(Token token) {
        if (product instanceof TopUpProduct) {
            TopUpProduct topUpProduct = (TopUpProduct) product;
            // A top-up goes out as a TopupEvent rather than a PaymentEvent. The amount is sent as
            // text built from credits (10 credits become "10"), and only the token's id is passed.
            TopupEvent topupEvent = new TopupEvent(this, TopupEvent.PURCHASE);
            topupEvent.setDestination_msisdn(topUpProduct.getDestination());
            topupEvent.setValue(topUpProduct.getValue());
            topupEvent.setLocal_amount(String.valueOf(topUpProduct.getCredits()));
            topupEvent.setSkuid(topUpProduct.getSkuid());
            topupEvent.setType(CARD_TOPUP_TYPE);
            topupEvent.setCard_token(token.getId());
            TalraVikApp.bus().post(topupEvent);
        } else {
            // Products and subscriptions pass the whole token together with the logged-in comm
            // user.
            TalraVikApp.bus().post(new PaymentEvent(this, token, Preferences.COMM_USER.get(), product));
        }
    }

    @Subscribe
    public void handlePaymentEvent(PaymentEvent event) {
        // The first product in checkout is the one this screen pays for.
        if (product == null && (event.getStatus() == PaymentEvent.IN_CHECKOUT
                || event.getStatus() == PaymentEvent.PROCESS_TOKEN)) {
            // Later checkout events leave the field alone, so the screen keeps paying for the
            // product it was built with.
            product = event.getProduct();
        }
    }

    /**
     * The screen that chose the top-up has closed, so this one tells how the card top-up ended.
     */
    @Subscribe
    public void handleTopupEvent(TopupEvent event) {
        // Answers to top-ups from other screens arrive on the same bus, so only events whose
        // context is this activity are handled.
        if (event.getContext() != this) {
            return;
        }
        // Any other status is ignored. Both notices take their text from the event's message, and
        // only the success notice asks to close after OK.
        switch (event.getStatus()) {
            case TopupEvent.PURCHASESUCCESS:
                NotificationEvent success = new NotificationEvent(this, NotificationEvent.SUCCESS)
                        .setMessage(event.getErrorMessage())
                        .setLight(false);
                success.setCloseAfterOk(true);
                TalraVikApp.bus().post(success);
                break;
            case TopupEvent.PURCHASEFAILED:
                TalraVikApp.bus().post(new NotificationEvent(this, NotificationEvent.ERROR)
                        .setMessage(event.getErrorMessage())
                        .setLight(false));
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
