/*
 * A LinearLayout that inflates its checkout layout into itself and binds the name, features and
 * image views. Its setters then push a product's text and image into those views.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talravik.app.R;

public class ProductCheckoutView extends LinearLayout {

    @Bind(R.id.product_currency_value)
    TextView productName;

    @Bind(R.id.tv_features)
    TextView productFeatures;

    @Bind(R.id.iv_product)
    ImageView productImage;


    public ProductCheckoutView(Context context) {
        // Every constructor chains to the three-argument one, so inflation and binding happen
        // exactly once however the view is created.
        this(context, null);
    }

    public ProductCheckoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductCheckoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout's children directly to it, which
        // ButterKnife.bind then searches for the annotated ids; the setters need this binding to
        // have run.
        LayoutInflater.from(context).inflate(R.layout.layout_product_checkout, this);
        ButterKnife.bind(this);
    }

    public void setProductName(String productName) {
        this.productName.setText(productName);
    }

    public void setProductFeatures(String productFeatures) {
        this.productFeatures.setText(productFeatures);
    }

    public void setProductImage(int resId) {
        this.productImage.setImageResource(resId);
    }

    public void setProductImage(Drawable drawable) {
        this.productImage.setImageDrawable(drawable);
    }
}
