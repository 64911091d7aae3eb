/*
 * A purchase button that adds a country flag image, set from the purchaseFlag XML attribute.
 * handleAttrs reads the subscription styleable after the base attributes, with the subscription
 * style as the default, and hands it to setExtraAttrs, which sets the flag.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import butterknife.Bind;

import com.talravik.app.R;

public class SubscriptionPurchaseButton extends BasePurchaseButton {

    @Bind(R.id.iv_country_flag)
    ImageView countryFlag;

    private static final int NEW_BASE_STYLE = R.style.BasePurchaseButton_Subscription;
    private static final int[] NEW_STYLE_RESOURCE = R.styleable.SubscriptionPurchaseButton;

    public SubscriptionPurchaseButton(Context context) {
        this(context, null);
    }

    public SubscriptionPurchaseButton(Context context, AttributeSet attrs) {
        // Two-argument construction passes the subscription style resource as defStyleAttr.
        this(context, attrs, NEW_BASE_STYLE);
    }

    public SubscriptionPurchaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void handleAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        super.handleAttrs(context, attrs, defStyleAttr);
        // Without XML attributes nothing is read, and the flag keeps the state its layout gives
        // it.
        if (attrs != null) {
            final TypedArray a = context.getTheme()
                    .obtainStyledAttributes(attrs, NEW_STYLE_RESOURCE, defStyleAttr, NEW_BASE_STYLE);
            // Any exception while applying attributes is logged and swallowed, and recycle runs in
            // every case to return the TypedArray.
            try {
                setExtraAttrs(a);
            } catch (Exception e) {
                Log.e(SubscriptionPurchaseButton.class.getSimpleName(), "Error Assigning Attributes");
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void setExtraAttrs(TypedArray a) {
        // -1 is the fallback when purchaseFlag is not set.
        setCountryFlag(a.getResourceId(R.styleable.SubscriptionPurchaseButton_purchaseFlag, -1));
    }

    public void setCountryFlag(final int resId) {
        countryFlag.setImageResource(resId);
        // The flag is only made visible for a real resource, and a later call with -1 does not
        // hide a flag that is already visible.
        if (resId != -1) {
            countryFlag.setVisibility(VISIBLE);
        }
    }
}
