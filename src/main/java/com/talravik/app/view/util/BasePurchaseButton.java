/*
 * Abstract compound view that inflates a fixed purchase layout, binds its text views through
 * Butter Knife and fills them from XML attributes. Construction runs in a fixed order: the layout
 * is inflated and bound first, then handleAttrs pushes each styled attribute through setters that
 * dereference the bound fields. Callers can change any text later through the same setters and
 * register one PurchaseButtonClickListener to hear taps on the buy button, which give haptic
 * feedback first.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talravik.app.R;

/**
 * This class allows us to create a single purchase button that requires a single invocation of methods and allows for easy and repeatable way of making predefined purchase areas
 */
public abstract class BasePurchaseButton extends LinearLayout {
    /**
     * Package-private so the generated binder can assign these fields directly.
     */
    @Bind(R.id.tv_buy_action_btn) TextView buyActionButton;
    @Bind(R.id.tv_main_txt) TextView mainText;
    @Bind(R.id.tv_sub_txt) TextView subText;
    @Bind(R.id.tv_currency_amt) TextView currencyTextView;
    @Bind(R.id.tv_discount) TextView discountText;
    protected static final int BASE_STYLE = R.style.BasePurchaseButton;
    protected static final int[] STYLE_RESOURCE = R.styleable.BasePurchaseButton;
    /**
     * Only one listener is held; attaching another replaces it, and with none a tap gives haptic
     * feedback only.
     */
    private PurchaseButtonClickListener listener;

    public interface PurchaseButtonClickListener{
        void onClicked(View view);
    }

    public BasePurchaseButton(Context context) {
        this(context, null);
    }

    public BasePurchaseButton(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor with basePurchaseButtonAttr as the default
        // style attribute.
        this(context, attrs, R.attr.basePurchaseButtonAttr);
    }

    public BasePurchaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        handleAttrs(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.component_base_purchase_button, this);
        ButterKnife.bind(this);
    }

    protected void handleAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            // Values resolve from the XML attributes, then the style the theme gives defStyleAttr,
            // then the BasePurchaseButton style.
            TypedArray attrsToHandle = context.getTheme().obtainStyledAttributes(attrs, STYLE_RESOURCE, defStyleAttr, R.style.BasePurchaseButton);
            try {
                setMainText(attrsToHandle.getString(R.styleable.BasePurchaseButton_purchaseMainText));
                // Amount and currency are concatenated, e.g. amount 4.99 with currency "USD" shows
                // "4.99USD"; a missing amount gives "0.0" and a missing currency appends "null".
                setCurrencyTextView(attrsToHandle.getFloat(R.styleable.BasePurchaseButton_purchaseAmount, 0) + attrsToHandle.getString(R.styleable.BasePurchaseButton_purchaseCurrency));
                setSubText(attrsToHandle.getString(R.styleable.BasePurchaseButton_purchaseSubText));
                setDiscountText(attrsToHandle.getString(R.styleable.BasePurchaseButton_purchaseTagDiscount));
                setActionButtonText(attrsToHandle.getString(R.styleable.BasePurchaseButton_purchaseTextButton));
                // Falls back to the green rounded drawable when the attribute is unset.
                setButtonBackground(attrsToHandle.getResourceId(R.styleable.BasePurchaseButton_purchaseTextButtonBackground, R.drawable.rounded_right_corners_green));
            } catch (Exception e) {
                // Any failure skips the remaining setters, leaving those views at their layout
                // defaults, and is only logged.
                Log.e(BasePurchaseButton.class.getSimpleName(), "Error Assigning Attributes");
            } finally {
                // The TypedArray must be recycled even after a failure so it returns to the system
                // pool.
                attrsToHandle.recycle();
            }
        }
    }

    /**
     * Child classes can assign specific attributes that differ to their case
     */
    protected abstract void setExtraAttrs(TypedArray attrsToHandle);

    public void setCurrencyTextView(String currencyAndValue) {
        currencyTextView.setText(currencyAndValue);
    }

    public void setMainText(String mainText) {
        this.mainText.setText(mainText);
    }

    public void setSubText(String subText) {
        this.subText.setText(subText);
    }

    protected void setActionButtonText(String buttonText){
        this.buyActionButton.setText(buttonText);
    }


    public void setDiscountText(String discount) {
        if(discount != null && !discount.equals("0")) {
            // Formats e.g. "15" as "15%", a line separator, then the purchase_discount string;
            // null or "0" hides the tag instead.
            discountText.setText(String.format("%s%%%n%s", discount, getResources().getString(R.string.purchase_discount)));
        }
        else{
            discountText.setVisibility(GONE);
        }
    }

    protected void setButtonBackground(int buttonBackground){
        buyActionButton.setBackgroundResource(buttonBackground);
    }

    @OnClick(R.id.tv_buy_action_btn)
    protected void onActionButtonClicked(View view){
        // Haptic feedback fires on every tap, whether or not a listener is attached.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        if(listener != null){
            listener.onClicked(view);
        }
    }

    public void attachListener(PurchaseButtonClickListener listener){
        this.listener = listener;
    }
}
