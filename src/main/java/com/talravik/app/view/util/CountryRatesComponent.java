/*
 * Shows how many SMS messages, landline minutes and mobile minutes the user's remote credit total
 * buys in a chosen country. Construction inflates the layout, binds the views and fills them from
 * rates JSON cached in preferences, or asks for the default prefix's rates when nothing is cached.
 * While attached, the view listens on the app bus. A successful search event carrying this view's
 * requestCode either restores the cached defaults or requests rates for the new prefix. A
 * successful rate event divides the credit total by each rate and writes the three results.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.CountryRateEvent;
import com.talravik.app.events.CountrySearchEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.IconUtils;
import com.squareup.otto.Subscribe;

public class CountryRatesComponent extends FrameLayout {

  @Bind(R.id.tv_sms_credits) TextView totalSms;
  @Bind(R.id.tv_landline_credits) TextView totalLandline;
  @Bind(R.id.tv_mobile_credits) TextView totalMobile;

  @BindString(R.string.unavailable) String UNAVAILABLE;

  /**
   * Defaults to 0 until setRequestCode is called, and only search events with an equal code are
   * handled.
   */
  private int requestCode;

  public CountryRatesComponent(Context context) {
    super(context);
    init(context);
  }

  public CountryRatesComponent(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CountryRatesComponent(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.component_country_rates, this);
    // Binding must come before setDefaultCountryRates, which writes to the bound text views.
    ButterKnife.bind(this);
    setDefaultCountryRates();
    totalLandline.setCompoundDrawables(null, IconUtils.LANDLINE_ICON(getContext()), null, null);
    totalSms.setCompoundDrawables(null, IconUtils.SMS_ICON(getContext()), null, null);
    totalMobile.setCompoundDrawables(null, IconUtils.MOBILE_ICON(getContext()), null, null);
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registering on attach and unregistering on detach limits bus delivery to the time the view
    // is in a window. The initial fill in init does not depend on this, because it calls the
    // handler directly.
    TalraVikApp.bus().register(this);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    TalraVikApp.bus().unregister(this);
  }

  @Subscribe
  public void receiveCountrySearchEvent(CountrySearchEvent event) {
    if (!event.isSuccessful()) return;
    if (event.getRequestCode() != requestCode) return;
    String countryPrefix = String.valueOf(event.getCountry().getPrefix());
    // Choosing the user's own default prefix reuses the cached local rates instead of sending a
    // new request.
    if (Preferences.USER_PHONE_DEFAULT_COUNTRY_PREFIX.get().equals(countryPrefix)) {
      setDefaultCountryRates();
    } else {
      changeRatesByCountryPrefix(countryPrefix);
    }
  }

  @Subscribe
  public void receiveCountryRateEvent(CountryRateEvent event) {
    if (event.isSuccessful()) {
      // The stored credit total must be an integer string, or Integer.valueOf throws
      // NumberFormatException.
      int totalCredits = Integer.valueOf(Preferences.REMOTE_TOTAL_CREDITS.get());
      setTotalSms(convertRateTotal(totalCredits, event.getSmsRate()));
      setTotalLandline(convertRateTotal(totalCredits, event.getLandlineRate()));
      setTotalMobile(convertRateTotal(totalCredits, event.getCallRate()));
    }
  }

  private String convertRateTotal(int totalCredits, String rate) {
    // Example: with 100 credits and a rate of "3", 100 / 3.0 = 33.33 and the ceiling gives "34". A
    // rate of "0.5" has intValue 0, and "NaN" is NaN, so both show UNAVAILABLE. A rate string that
    // is not a number makes Double.valueOf throw.
    Double rateDouble = Double.valueOf(rate);
    return (!rateDouble.isNaN() && !rateDouble.isInfinite() && rateDouble.intValue() != 0)
        ? String.valueOf((int) Math.ceil(totalCredits / rateDouble)) : UNAVAILABLE;
  }

  public void changeRatesByCountryPrefix(String countryPrefix) {
    TalraVikApp
        .getInstance()
        .postQueue(new CountryRateEvent(getContext(), countryPrefix));
  }

  public void setDefaultCountryRates() {
    String rates = Preferences.LOCAL_COUNTRY_RATES.get();
    if (rates != null && !rates.isEmpty()) {
      final JsonParser parser = new JsonParser();
      final JsonObject object = parser.parse(rates).getAsJsonObject();
      // The cached JSON is mapped onto a CountryRateEvent and marked successful. It is then handed
      // straight to receiveCountryRateEvent, so the views fill synchronously without going through
      // the bus.
      CountryRateEvent event = new Gson().fromJson(object, CountryRateEvent.class);
      event.setSuccessful();
      receiveCountryRateEvent(event);
    } else {
      // With no cache, the views keep their layout text until a CountryRateEvent arrives while the
      // view is registered.
      changeRatesByCountryPrefix(Preferences.USER_PHONE_DEFAULT_COUNTRY_PREFIX.get());
    }
  }

  public void setRequestCode(int requestCode) {
    this.requestCode = requestCode;
  }

  private void setTotalSms(String text) {
    // The unit is appended to whatever text arrives, including UNAVAILABLE. For example, 34
    // becomes "34 sms".
    totalSms.setText(String.format("%s sms", text));
  }

  private void setTotalLandline(String text) {
    totalLandline.setText(String.format("%s mins", text));
  }

  private void setTotalMobile(String text) {
    totalMobile.setText(String.format("%s mins", text));
  }
}
