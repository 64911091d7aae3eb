/*
 * Reads a destination number, currency, logo URL and a products JSON from the launching intent,
 * shows up to five amounts as radio options, and pays for the chosen one by card or with credits.
 * LoadTopupOptions fills five parallel lists indexed by option position. A CLICK TopupEvent copies
 * one index into the selection fields, and the two button handlers read those fields. Both
 * handlers refuse to act until a CLICK has set selected; purchase results come back as TopupEvents
 * handled in topupCheckNumber.
 */
package com.talravik.app.view.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.PaymentEvent;
import com.talravik.app.events.TopupEvent;
import com.talravik.app.payments.db.Product;
import com.talravik.app.payments.db.TopUpProduct;
import com.talravik.app.view.util.TalraVikRadioGroup;
import com.squareup.otto.Subscribe;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lists up to five top-up products from the "json" extra and lets the user pay for the
 * chosen one by card or with credits. It talks to the rest of the app only through events on the
 * TalraVikApp bus.
 */
public class TopupConfirmActivity extends BaseActivity {

    private NotificationEvent notification;
    private int status;
    @Bind(R.id.carrier_logo)
    ImageView carrierLogo;
    @Bind(R.id.tv_amount_local_currency)
    TextView tv_local_currency;
    @Bind(R.id.credit_btn)
    Button creditButton;
    @Bind(R.id.debit_btn)
    Button debitButton;
    @Bind(R.id.number)
    TextView number;
    @Bind(R.id.f_creadit_reload_radio_group)
    TalraVikRadioGroup radioGroup;
    @Bind(R.id.pay_prepaid)
    TextView prepaid;

    /**
     * Built by setPayment from the current selection just before the PaymentEvent that carries it
     * is posted.
     */
    private Product topUpProduct;
    private String skuid;
    private String localCurrency;
    private String product;
    /**
     * amount and value are both set from the same retail_price entry; only value is passed on in
     * events and products.
     */
    private String amount;
    private String value;
    private String destination;
    /**
     * has_enough_credits of the selected option as a string, such as "1" or "0", read by
     * validateAmountOfCredits.
     */
    private String canPurchase;

    String carrier_logo_url;
    String json;
    /**
     * False until a CLICK event arrives; both pay buttons check it before doing anything.
     */
    boolean selected;
    String dest_number;
    String country;
    private Context context;

    /**
     * These five lists are parallel: index i in each holds product i from the JSON, and the same
     * index is the position of its radio option. They are cleared before each fill.
     */
    ArrayList<String> skuList = new ArrayList<String>();
    ArrayList<String> valueList = new ArrayList<String>();
    ArrayList<String> productList = new ArrayList<String>();
    ArrayList<String> localAmount = new ArrayList<String>();
    ArrayList<String> enoughCredits = new ArrayList<String>();

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.include_app_bar);

        FrameLayout parent = (FrameLayout) findViewById(R.id.main_activity_content);

        View child = LayoutInflater.from(this).inflate(R.layout.fragment_credit_reload, parent, false);
        parent.addView(child);

        // bind must come after addView, because the bound views live in the inflated child layout
        // and the required lookups would fail without it.
        ButterKnife.bind(this);

        setUpActionBar();

        // Html.fromHtml renders the markup inside the string resource instead of showing the tags.
        prepaid.setText(Html.fromHtml(getResources().getString(R.string.pay_your_prepaid)));

        // Reset before loading, so no option counts as chosen until the user taps one.
        setSelected(false);
        LoadTopupOptions();
    }

    private void setUpActionBar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.prepaid_recharge_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Card path: turns the selection into a TopUpProduct, hands it on in a PaymentEvent, then
     * closes this screen. Without a selection it only posts a neutral prompt. A local_info_amount
     * that is not a number makes Float.parseFloat throw here.
     */
    @OnClick(R.id.debit_btn)
    public void addDebitCard(View view){
        if (isSelected()) {
            Log.d("TopUp", "Pay with card with number " + getDestination());
            // The product string (local_info_amount) is used both as the integer credits and as
            // the float price. For example, "10" gives 10 credits and a price of 10.0, and "7.5"
            // gives 7 credits and a price of 7.5.
            setPayment("TopUp", (int) Float.parseFloat(getProduct()), getLocalCurrency(), Float.parseFloat(getProduct()), "TopUp", getSkuid(), getDestination(), getValue());
            // setPayment must run first, since this event carries the product it just built.
            TalraVikApp.bus().post(new PaymentEvent(this, topUpProduct));
            finish();
        } else {
            TalraVikApp.bus().post(new NotificationEvent(getApplicationContext(), NotificationEvent.NEUTRAL).setMessage(getApplicationContext().getString(R.string.notification_topup_select_amount)));
        }
    }

    /**
     * Credit path: posts a CREDITPURCHASE TopupEvent with the selected skuid, number, retail price
     * and local amount, and keeps the screen open. PURCHASESUCCESS and PURCHASEFAILED events are
     * handled in topupCheckNumber.
     */
    @OnClick(R.id.credit_btn)
    public void purchaseWithCredit(View view){
        if (isSelected())
        {
            Log.d("TopUp", "Pay with credits with number "+getDestination());
            TopupEvent topupEvent = new TopupEvent(this, TopupEvent.CREDITPURCHASE);
            topupEvent.setSkuid(getSkuid());
            topupEvent.setDestination_msisdn(getDestination());
            topupEvent.setValue(getValue());
            topupEvent.setLocal_amount(getProduct());
            topupEvent.setType("credits");

            TalraVikApp.bus().post(topupEvent);
        }else {
            TalraVikApp.bus().post(new NotificationEvent(getApplicationContext(), NotificationEvent.NEUTRAL).setMessage(getApplicationContext().getString(R.string.notification_topup_select_amount)));
        }
    }


    /**
     * Maps the arguments one to one onto the TopUpProduct builder; addDebitCard passes "TopUp" as
     * both name and code.
     */
    private void setPayment(String product_text, int product_amount, String currency, Float product_price, String product_code, String product_skuid, String destination, String value) {
        topUpProduct = TopUpProduct.create()
                .setDestination(destination)
                .setValue(value)
                .setSkuid(product_skuid)
                .setName(product_text)
                .setCredits(product_amount)
                .setCurrency(currency)
                .setPrice(product_price)
                .setCode(product_code);

    }

    /**
     * Posts a LOAD event, then fills the header texts and options from the intent extras. With no
     * extras, nothing is filled and no logo is fetched.
     */
    public void LoadTopupOptions(){

        TopupEvent topupEvent = new TopupEvent(this, TopupEvent.LOAD);
        TalraVikApp.bus().post(topupEvent);

        context = TalraVikApp.context();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            localCurrency = extras.getString("destination_currency");
            dest_number = extras.getString("destination");
            country = extras.getString("country");
            carrier_logo_url = extras.getString("logo");
            json = extras.getString("json");
            setDestination(extras.getString("destination"));
            // For example, destination "5550100" and country "NZ" show as "5550100 - NZ".
            number.setText(String.format("%s - %s", dest_number, country));
            tv_local_currency.setText(String.format("%s %s", getString(R.string.select_amount), localCurrency));

            JSONObject jsonObj = null;
            // Malformed JSON or a missing key ends parsing with no error shown; products read
            // before that point stay in the lists and the radio group.
            try {
                jsonObj = new JSONObject(json);
                JSONArray json_array = jsonObj.getJSONArray("products");

                skuList.clear();
                valueList.clear();
                productList.clear();
                localAmount.clear();
                enoughCredits.clear();

                if (json_array.length() > 0){
                    for(int i=0;i<json_array.length();i++){
                        JSONObject json_product = json_array.getJSONObject(i);
                        // Only the first five products become options. Later entries are still
                        // fetched with getJSONObject but are not read.
                        if (i < 5) {

                            productList.add(json_product.getString("local_info_amount"));
                            valueList.add(json_product.getString("retail_price"));
                            skuList.add(json_product.getString("skuid"));
                            enoughCredits.add(String.valueOf(json_product.getInt("has_enough_credits")));

                            // Labels get a dollar prefix, e.g. "10" becomes "$10". Adding the
                            // option after the list entries, in the same loop order, keeps radio
                            // position i aligned with list index i.
                            radioGroup.addOption(String.format("$%s", json_product.getString("local_info_amount")));

                        }
                    }
                }

            } catch (Throwable tx) {
            }

            // Fetches the logo off the main thread into the same view as carrierLogo; this also
            // runs when parsing failed.
            new DownloadImageTask((ImageView) findViewById(R.id.carrier_logo))
                    .execute(carrier_logo_url);
        }

    }

    /** ################################### EVENT BUS LISTENERS ########################################################
     */

    @Subscribe
    public void topupCheckNumber(TopupEvent event) {

        // Statuses without a case here are ignored.
        switch (event.getStatus()) {
            case TopupEvent.LOAD:
                // LOAD replaces the number text with the event's destination.
                number.setText(event.getDestination_msisdn());
                break;
            case TopupEvent.CLICK:
                // CLICK indexes all five lists with the event position, so it must be below the
                // number of options added (at most five). For example, position 2 selects the
                // third product's skuid, price, amount and credit flag.
                setSelected(true);
                setSkuid(skuList.get(event.getPosition()));
                setAmount(valueList.get(event.getPosition()));
                setProduct(productList.get(event.getPosition()));
                setValue(valueList.get(event.getPosition()));
                setCanPurchase(enoughCredits.get(event.getPosition()));
                // Runs after setCanPurchase, so it checks the flag that was just stored.
                validateAmountOfCredits(event);
                break;
            case TopupEvent.PURCHASESUCCESS:
                status = NotificationEvent.SUCCESS;
                notification = new NotificationEvent(event.getContext(), status);
                notification.setMessage(getApplicationContext().getString(R.string.notification_topup_completed));
                // The success notification closes on OK. The failure case below shows the event's
                // own error message and stays open.
                notification.setCloseAfterOk(true);
                notification.setLight(false);
                TalraVikApp.bus().post(notification);
                break;
            case TopupEvent.PURCHASEFAILED:
                status = NotificationEvent.ERROR;
                notification = new NotificationEvent(event.getContext(), status);
                notification.setMessage(event.getErrorMessage());
                notification.setCloseAfterOk(false);
                notification.setLight(false);
                TalraVikApp.bus().post(notification);
                break;
        }

    }

    @Subscribe
    public void handleNotification(NotificationEvent event){
        // Only FINISH is handled, and it closes this screen.
        switch(event.getStatus()){
            case NotificationEvent.FINISH:
                finish();
                break;
        }
    }

    /**
     * Enables credit payment when the stored flag contains "1": has_enough_credits 1 gives "1" and
     * enables, 0 gives "0" and disables. The event argument is not read.
     */
    public void validateAmountOfCredits(TopupEvent event) {
        if (getCanPurchase().contains("1")) {
            enableCreditButton();
        } else {
            disableCreditButton();
        }
    }

    /**
     * Leaves the button drawn in its pressed state and stops clicks reaching its listener;
     * enableCreditButton reverses both.
     */
    public void disableCreditButton() {
        creditButton.setPressed(true);
        creditButton.setClickable(false);
    }

    public void enableCreditButton() {
        creditButton.setPressed(false);
        creditButton.setClickable(true);
    }


    /**
     * Loads a bitmap from a URL on a background thread and sets it on the given view on the UI
     * thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // A failed download, or a stream BitmapFactory cannot decode, leaves the result null,
            // and onPostExecute then clears the image.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    public String getCanPurchase() {
        return canPurchase;
    }

    public void setCanPurchase(String canPurchase) {
        this.canPurchase = canPurchase;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    /** ####################################### UI LISTENERS ########################################################*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes the activity; all other items go to the superclass.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
