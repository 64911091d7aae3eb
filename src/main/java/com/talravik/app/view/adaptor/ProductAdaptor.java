/*
 * Displays purchasable products in a RecyclerView, with one of three row kinds chosen from each
 * product's type string and free flag. Credit rows are purchase buttons built in code; free and
 * paid subscription rows are inflated from two different layouts and wrapped in a subscription
 * holder. Binding overwrites the product's name, then the holder copies the product's texts onto
 * its purchase button. A click on a credit row posts a PaymentEvent on the application bus, while
 * a subscription row opens SelectNumberActivity with the product and country codes.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.PaymentEvent;
import com.talravik.app.payments.db.Product;
import com.talravik.app.payments.db.SubscriptionProduct;
import com.talravik.app.util.CountryUtil;
import com.talravik.app.view.activity.SelectNumberActivity;
import com.talravik.app.view.util.BasePurchaseButton;
import com.talravik.app.view.util.CreditPurchaseButton;
import com.talravik.app.view.util.SubscriptionPurchaseButton;

import java.util.List;

public class ProductAdaptor extends BaseRecyclerViewAdaptor<Product, ProductAdaptor.ProductViewHolder> {

    private static final int CREDIT_TYPE = 0;
    private static final int SUBSCRIPTION_TYPE = 1;
    private static final int FREE_TYPE = 2;

    public ProductAdaptor(Context context, List<Product> data) {
        super(context, data);
        this.mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        String type = mData.get(position).getType();
        // Maps "credit" to CREDIT_TYPE, "subscription" to FREE_TYPE when isFree() is true and
        // SUBSCRIPTION_TYPE otherwise, and any other type string falls back to CREDIT_TYPE.
        return type.equals("credit") ? CREDIT_TYPE : type.equals("subscription") ? mData.get(position).isFree() ? FREE_TYPE : SUBSCRIPTION_TYPE : CREDIT_TYPE;
    }


    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductViewHolder holder;
        if (viewType == CREDIT_TYPE) {
            View button = new CreditPurchaseButton(parent.getContext());
            // The holder constructor finds the button with findViewById(R.id.btn_purchase), which
            // matches the view itself; without this id the lookup returns null and attaching the
            // listener fails.
            button.setId(R.id.btn_purchase);
            holder = new ProductViewHolder(parent.getContext(), button);
        } else {
            int layoutId;
            if (viewType == FREE_TYPE) {
                layoutId = R.layout.free_subscription_purchase_button;
            } else {
                layoutId = R.layout.subscription_purchase_button;
            }
            View button = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            // Free and paid subscriptions share this holder, so both layouts must contain
            // tv_features and a btn_purchase that is a SubscriptionPurchaseButton.
            holder = new SubscriptionProductViewHolder(parent.getContext(), button);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product product = mData.get(position);
        // This writes into the Product held in the list: free rows get the free-subscription
        // label, and every other row, paid subscriptions included, is renamed to the credits
        // string.
        if (holder.getItemViewType() == FREE_TYPE) {
            product.setName(mContext.getString(R.string.purchase_subscription_free));
        }else {
            product.setName(mContext.getResources().getString(R.string.credits));
        }
        holder.setProduct(product);
    }


    /**
     * Casts the bound product to SubscriptionProduct and the button to SubscriptionPurchaseButton,
     * so it must only receive subscription products on subscription layouts.
     */
    public static class SubscriptionProductViewHolder extends ProductViewHolder {

        TextView features;

        public SubscriptionProductViewHolder(Context context, View itemView) {
            super(context, itemView);
            features = (TextView) itemView.findViewById(R.id.tv_features);
        }

        @Override
        public void setProduct(Product product) {
            // Runs first so the product field and the shared button texts are set before the
            // subscription-only flag and features are added.
            super.setProduct(product);
            ((SubscriptionPurchaseButton) purchaseButton).setCountryFlag(
                    CountryUtil.getCountryFlagID(mContext, ((SubscriptionProduct) product).getCountryCode().toLowerCase()));
            setFeatures(((SubscriptionProduct) product).getFeatures());
        }

        public void setFeatures(String features) {
            this.features.setText(features);
        }

        @Override
        public void onClicked(View v) {
            // Replaces the base click behaviour, so subscription rows open number selection
            // instead of posting a PaymentEvent.
            Intent intent = new Intent(mContext, SelectNumberActivity.class);
            intent.putExtra("product_code_extra", product.getCode());
            intent.putExtra("country_code_extra", ((SubscriptionProduct) product).getCountryCode().toLowerCase());
            mContext.startActivity(intent);
        }
    }

    /**
     * Registers itself as the button's click listener at construction; product stays null until
     * setProduct runs, so clicks before binding carry no product.
     */
    public static class ProductViewHolder extends RecyclerView.ViewHolder implements BasePurchaseButton.PurchaseButtonClickListener {
        BasePurchaseButton purchaseButton;
        protected final Context mContext;
        Product product;

        public ProductViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
            purchaseButton = (BasePurchaseButton) itemView.findViewById(R.id.btn_purchase);
            purchaseButton.attachListener(this);
        }

        public void setProduct(Product product) {
            this.product = product;
            purchaseButton.setMainText(product.getProductString());
            purchaseButton.setCurrencyTextView(product.getPriceString());
            purchaseButton.setDiscountText(product.getDiscount());
        }

        @Override
        public void onClicked(View v) {
            // The event carries this holder's context together with the last product bound to the
            // row.
            TalraVikApp.bus().post(new PaymentEvent(mContext, product));
        }
    }

    @Override
    public void update(List<Product> products) {
    }
}
