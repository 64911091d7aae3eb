/*
 * A purchase button whose main text reads "<n> Credits", where n comes from the purchaseCredits
 * attribute. handleAttrs first runs the base handling and then reads the CreditPurchaseButton
 * styleable. Values resolve through the caller's default style attribute, falling back to the
 * BasePurchaseButton_Credits style.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.talravik.app.R;

public class CreditPurchaseButton extends BasePurchaseButton {

  private static final int NEW_BASE_STYLE = R.style.BasePurchaseButton_Credits;
  private static final int[] NEW_STYLE_RESOURCE = R.styleable.CreditPurchaseButton;

  public CreditPurchaseButton(Context context) {
    this(context, null);
  }

  public CreditPurchaseButton(Context context, AttributeSet attrs) {
    // XML inflation without an explicit default style resolves through basePurchaseButtonAttr in
    // the theme.
    this(context, attrs, R.attr.basePurchaseButtonAttr);
  }

  public CreditPurchaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void handleAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
    super.handleAttrs(context, attrs, defStyleAttr);
    if (attrs != null) {
      TypedArray custom = context.getTheme().obtainStyledAttributes(
          attrs,
          NEW_STYLE_RESOURCE,
          defStyleAttr,
          NEW_BASE_STYLE);
      try {
        setExtraAttrs(custom);
      } catch (Exception e) {
        Log.e(CreditPurchaseButton.class.getSimpleName(), "Error Assigning Attributes");
      } finally {
        custom.recycle();
      }
    }
  }

  @Override
  protected void setExtraAttrs(TypedArray a) {
    // A missing purchaseCredits value gives 0, shown as "0 Credits". When attrs is null this
    // method is not reached from handleAttrs.
    setMainText(a.getInteger(R.styleable.CreditPurchaseButton_purchaseCredits, 0));
  }

  public void setMainText(int amount) {
    // For example, 500 becomes "500 Credits".
    super.setMainText(amount + " Credits");
  }
}
