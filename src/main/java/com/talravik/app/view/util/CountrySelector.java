/*
 * A clickable flag-and-prefix widget that shows one country and remembers its dialling prefix.
 * Construction inflates the layout, binds the views, applies the prefixVisible attribute and shows
 * the default country. A click posts a CountrySearchEvent tagged with this view's hashCode. While
 * attached, the view applies only successful search events with that same tag, so several
 * selectors on one screen do not take each other's results. Phone numbers and ISO codes are turned
 * into a Country, and every path ends in changeSpinnerByCountry, which updates selectedPrefix, the
 * flag and the prefix text.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Country;
import com.talravik.app.events.CountrySearchEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.squareup.otto.Subscribe;

public class CountrySelector extends LinearLayout {

  @Bind(R.id.iv_country_flag) ImageView countryFlag;
  @Bind(R.id.tv_country_code) TextView countryPrefix;

  /**
   * Null until a non-null country is applied, in which case getPrefix returns "null". A country
   * whose prefix is null stores 0.
   */
  public Integer selectedPrefix;

  public CountrySelector(Context context) {
    // Both shorter constructors chain to the three-argument one, passing null attrs and style 0,
    // so init runs exactly once.
    this(context, null);
  }

  public CountrySelector(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountrySelector(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    LayoutInflater.from(context).inflate(R.layout.select_country_spinner_item, this);
    ButterKnife.bind(this);
    // Attributes are applied after binding because hiding the prefix needs countryPrefix to be
    // bound.
    assignAttributes(context, attrs);
    setDefaultCountrySpinner();
  }

  private void assignAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = context.getTheme().obtainStyledAttributes(
          attrs,
          R.styleable.CountrySelector,
          0, 0);
      try {
        // prefixVisible defaults to true. Only an explicit false hides the prefix, and it uses
        // GONE so the text takes no space. The finally block recycles the TypedArray even when
        // reading it fails.
        setPrefixVisible(a.getBoolean(R.styleable.CountrySelector_prefixVisible, true));
      } catch (Exception e) {
        Log.e(getClass().getSimpleName(), "Error Assigning Attributes");
      } finally {
        a.recycle();
      }
    }
  }

  private void setPrefixVisible(boolean isVisible) {
    if (!isVisible && countryPrefix != null) {
      countryPrefix.setWillNotDraw(true);
      countryPrefix.setVisibility(GONE);
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    TalraVikApp.bus().register(this);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    TalraVikApp.bus().unregister(this);
  }

  @Subscribe
  public void receiveCountrySearchEvent(CountrySearchEvent event) {
    if (!event.isSuccessful()) return;
    // The tag matches the one posted by onSelectorClicked, since both use this view's hashCode.
    if (event.getRequestCode() != hashCode()) return;
    changeSpinnerByCountry(event.getCountry());
  }

  @OnClick public void onSelectorClicked() {
    TalraVikApp.bus().post(new CountrySearchEvent(getContext(), hashCode()));
  }

  private void setDefaultCountrySpinner() {
    setClickable(true);
    Country country = PhoneUtils.getDefaultCountry(getContext());
    changeSpinnerByCountry(country);
  }

  public void changeSpinnerByPhone(String phoneNumber) {
    String countryCode = null;
    if (phoneNumber != null) countryCode = PhoneUtils.extractCountry(phoneNumber);
    // Falls back to the user's default country when there is no number or no country can be
    // extracted from it.
    if (countryCode == null) countryCode = Preferences.USER_PHONE_DEFAULT_COUNTRY_ISO.get();
    changeSpinnerByCountryCode(countryCode);
  }

  public void changeSpinnerByCountryCode(String countryCode) {
    if (countryCode != null) {
      // The ISO code is lowercased before the Country is built. A null code leaves the display
      // unchanged.
      Country country = new Country(getContext(), countryCode.toLowerCase());
      changeSpinnerByCountry(country);
    }
  }

  public void changeSpinnerByCountry(Country country) {
    if (country != null) {
      setPrefix(country.getPrefix());
      countryFlag.setImageResource(country.getFlagId());
      countryPrefix.setText(country.getFormattedPrefix());
    }
  }

  public String getPrefix() {
    // For example, a selectedPrefix of 44 returns "44".
    return String.valueOf(selectedPrefix);
  }

  private void setPrefix(Integer prefix) {
    if (prefix != null) {
      selectedPrefix = prefix;
    } else {
      selectedPrefix = 0;
    }
  }
}
