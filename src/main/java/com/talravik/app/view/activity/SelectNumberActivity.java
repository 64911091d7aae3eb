/*
 * Two requests start in onCreate and can answer in either order: the subscription products for the
 * current user, and the number search. The select button stays disabled until the product matching
 * productCode has been found and a row is selected. updateSelectButton runs after each reply and
 * each row click to keep this true. selectNumber then writes the chosen number into that product
 * and posts a PaymentEvent.
 */
package com.talravik.app.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.squareup.otto.Subscribe;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.PhoneNumber;
import com.talravik.app.events.BuyNumberSearchEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.PaymentEvent;
import com.talravik.app.events.ProductsSyncEvent;
import com.talravik.app.payments.db.Product;
import com.talravik.app.payments.db.SubscriptionProduct;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.adaptor.PhoneNumberAdaptor;
import com.talravik.app.view.interfaces.ListItemClickListenerInterface;

import java.util.Locale;

/**
 * Lists the numbers of a country that the subscription product (extras product_code_extra and
 * country_code_extra) offers, optionally those containing some digits, and takes the chosen one:
 * a free product is claimed right away (a PaymentEvent to process, with no token), a paid one
 * goes to checkout.
 */
public class SelectNumberActivity extends BaseActivity implements ListItemClickListenerInterface {

    private static final String SUBSCRIPTION_TYPE = "subscription";

    private String productCode;
    private String countryCode;
    /**
     * Stays null until a products reply contains productCode; while it is null, no number can be
     * selected.
     */
    private SubscriptionProduct product;

    private PhoneNumberAdaptor adaptor;
    private EditText patternField;
    private Button selectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_number);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select_number_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productCode = getIntent().getStringExtra("product_code_extra");
        countryCode = getIntent().getStringExtra("country_code_extra");

        adaptor = new PhoneNumberAdaptor(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adaptor);

        patternField = (EditText) findViewById(R.id.et_number_pattern);
        findViewById(R.id.btn_search_numbers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNumbers();
            }
        });

        selectButton = (Button) findViewById(R.id.btn_select_number);
        // Stays disabled until updateSelectButton finds both a product and a selected number, so
        // selectNumber never runs with either one missing.
        selectButton.setEnabled(false);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumber();
            }
        });

        TalraVikApp.bus().post(new ProductsSyncEvent(this, Preferences.COMM_USER.get(), SUBSCRIPTION_TYPE));
        // The first search runs at once with whatever the pattern field holds, so the list fills
        // before the user types anything.
        searchNumbers();
    }

    private void searchNumbers() {
        // Upper-casing with Locale.ROOT keeps the country code the same whatever the device
        // language is. The typed digits are sent as they are, and an empty field sends an empty
        // pattern. Both the SMS and voice features are added to every search.
        TalraVikApp.bus().post(new BuyNumberSearchEvent(this, countryCode.toUpperCase(Locale.ROOT),
                patternField.getText().toString())
                .addFeature(BuyNumberSearchEvent.SMS_FEATURE)
                .addFeature(BuyNumberSearchEvent.VOICE_FEATURE));
    }

    @Subscribe
    public void handleNumberSearchResult(BuyNumberSearchEvent event) {
        // Results posted for another screen's context are ignored. Failed searches are ignored
        // too, so the current rows stay.
        if (event.isSuccessful() && event.getContext() == this) {
            adaptor.update(event.getNumberList());
            updateSelectButton();
        }
    }

    @Subscribe
    public void handleProducts(ProductsSyncEvent event) {
        if (event.getContext() != this) {
            return;
        }
        if (event.isSuccessful()) {
            // There is no break, so if several products share productCode, the last one wins; the
            // match is then used as a SubscriptionProduct.
            for (Product offered : event.getProducts()) {
                if (offered.getCode().equals(productCode)) {
                    product = (SubscriptionProduct) offered;
                }
            }
            // With no match, the user is told the product is unavailable and the select button
            // stays disabled.
            if (product == null) {
                TalraVikApp.bus().post(new NotificationEvent(this, NotificationEvent.ERROR)
                        .setMessage(getString(R.string.select_number_product_unavailable))
                        .setLight(false));
            }
            updateSelectButton();
        } else if (event.isErrored()) {
            showSnackBar(event.getMessage());
        }
    }

    @Override
    public void onItemClick(boolean isChecked) {
        updateSelectButton();
    }

    private void updateSelectButton() {
        selectButton.setEnabled(product != null && adaptor.getSelectedNumber() != null);
    }

    private void selectNumber() {
        PhoneNumber number = adaptor.getSelectedNumber();
        // The product carries the number without its country code, which the country implies.
        PhoneUtils.PhoneNumber phone = PhoneUtils.getPhone(number.getMsisdn());
        // If getPhone returns null, the full msisdn is used instead. Selecting again overwrites
        // the number already set on the same product object.
        product.setPhoneNumber(phone != null ? phone.getNumber() : number.getMsisdn());

        // The free path builds the four-argument PaymentEvent, with null in its second place and
        // the current user. The paid path passes only the product.
        if (product.isFree()) {
            TalraVikApp.bus().post(new PaymentEvent(this, null, Preferences.COMM_USER.get(), product));
        } else {
            TalraVikApp.bus().post(new PaymentEvent(this, product));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this screen instead of going to a parent, and returning true marks
        // the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
