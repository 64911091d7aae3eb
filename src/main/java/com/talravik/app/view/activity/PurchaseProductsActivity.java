/*
 * Lists purchasable products of the type given in the intent's "type" extra. Each onResume posts a
 * ProductsSyncEvent carrying the stored comm user and that type. Replies reach
 * processProductSyncResponse as ProductsSyncEvents: on success their products replace the list
 * adapter, and on error their message is shown in a snackbar.
 */
package com.talravik.app.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.ProductsSyncEvent;
import com.talravik.app.payments.db.Product;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.adaptor.ProductAdaptor;
import com.squareup.otto.Subscribe;

import java.util.List;

public class PurchaseProductsActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.recyclerview) RecyclerView recyclerView;
    @Bind(R.id.recyclerview_header) TextView header;

    private String productType;
    private ProductAdaptor productAdaptor;

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_purchase_products);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.purchase_credits);


        setUpRecyclerView(recyclerView);
        // Runs in onCreate, before the first onResume, so the first sync request already carries
        // the type.
        setProductType();

        StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_PURCHASE_PRODUCTS);
    }

    public void onResume() {
        super.onResume();
        // Requests on every resume, so coming back to the screen reloads the products.
        postProductSyncRequest();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe
    public void processProductSyncResponse(ProductsSyncEvent event) {
        // An event that is neither successful nor errored changes nothing.
        if (event.isSuccessful()) {
            updateAdapter(event.getProducts());
        } else if(event.isErrored()) {
            showSnackBar(event.getMessage());
        }
    }

    public String getProductType() {
        return productType;
    }

    private void setProductType() {
        productType = getIntent().getStringExtra("type");
    }

    private void setUpRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void updateAdapter(List<Product> products) {
        // A fresh adapter is built for each response instead of updating the old one, so the list
        // shows only the latest products.
        productAdaptor = new ProductAdaptor(this, products);
        recyclerView.setAdapter(productAdaptor);
    }

    private void postProductSyncRequest() {
        TalraVikApp.bus().post(
                new ProductsSyncEvent(
                        this, Preferences.COMM_USER.get(), getProductType()));
    }


}
