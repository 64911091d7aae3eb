/*
 * A header view showing the user's name, credit total, default phone number with a country flag,
 * and a profile picture. Construction inflates and binds the layout and draws an initials
 * placeholder. onFinishInflate fills in the text and phone, then starts an asynchronous fetch of
 * the Facebook Graph picture, which replaces the placeholder on success. While attached, the view
 * listens on the app bus and refreshes the name and credits when a CreditsEvent reports UPDATED.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.AccountUtils;
import com.talravik.app.util.CountryUtil;
import com.talravik.app.util.ImageUtils;
import com.talravik.app.util.PhoneUtils;
import com.squareup.otto.Subscribe;

public class NavHeaderUser extends LinearLayout {

    //region UI

    @Bind(R.id.tv_user_credits)
    TextView userCredits;

    @Bind(R.id.tv_user_full_name)
    TextView userName;

    @Bind(R.id.iv_user_profile_image)
    ImageView userProfileImage;

    //endregion

    //region Initializers

    public NavHeaderUser(Context context) {
        this(context, null);
    }

    public NavHeaderUser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavHeaderUser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The initials image is drawn before any network load, so the picture is never blank while
        // the fetch is pending.
        setContentView();
    }

    private void setContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.nav_header_user_component, this);
        ButterKnife.bind(this);
        setDefaultProfileImage();
    }

    //endregion

    //region Overrides

    @Override public void onFinishInflate() {
        // The framework calls onFinishInflate only when the view is inflated from XML, so a header
        // built in code must call the three update methods itself.
        super.onFinishInflate();
        updateText();
        updateFlagPhone();
        updateProfileImage();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Bus registration lasts from attach to detach, so credit updates reach only a header that
        // is in a window.
        TalraVikApp.bus().register(this);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TalraVikApp.bus().unregister(this);
    }

    //endregion

    //region Event Listeners

    /**
     * CreditsEvent Handler. Handles updating of credit values of UI.
     *
     * @param creditsEvent Credits update event
     */
    @Subscribe
    public void updateCredits(CreditsEvent creditsEvent) {
        // Other statuses are ignored; updateText refreshes the name as well as the credits.
        if(creditsEvent.getStatus() == CreditsEvent.UPDATED){
            updateText();
        }
    }

    //endregion

    //region Public Methods

    /**
     * Public method for updating user name and credits.
     */
    public void updateText() {
        userName.setText(Preferences.USER_NAME.get());
        userCredits.setText(Preferences.REMOTE_TOTAL_CREDITS.get());
    }

    /**
     * Public method for updating default user phone number.
     */
    public void updateFlagPhone() {
        // These two views are not bound fields, so they are looked up in the inflated layout on
        // every call.
        ImageView ivCountryFlag = (ImageView) findViewById(R.id.iv_flag);
        TextView tvPhoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        String phoneNumber = Preferences.USER_PHONE_DEFAULT.get();
        // The country taken from the stored number chooses the flag resource, and the same number
        // is formatted for display.
        String country = PhoneUtils.extractCountry(phoneNumber);
        int flagResId = CountryUtil.getCountryFlagID(getContext(), country);
        String formattedPhoneNumber = PhoneUtils.format(getContext(), phoneNumber);
        ivCountryFlag.setImageResource(flagResId);
        tvPhoneNumber.setText(formattedPhoneNumber);
    }

    /**
     * Public method for updating profile image
     */
    public void updateProfileImage() {
        String facebookUserId = Preferences.USER_FACEBOOK_ID.get();
        // The URL is built from the stored id, and the load runs asynchronously. Any error in the
        // callback restores the initials placeholder, and success replaces it with the downloaded
        // bitmap.
        Ion.with(getContext())
                .load("https://graph.facebook.com/" + facebookUserId + "/picture?type=large")
                .withBitmap()
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (e != null) {
                            setDefaultProfileImage();
                            return;
                        }
                        userProfileImage.setImageBitmap(result);
                    }
                });
    }

    //endregion

    //region Private Methods

    private void setDefaultProfileImage() {
        // The placeholder is a square bitmap whose side is the profile_picture_height dimension,
        // showing the initials of the stored user name in the talravik_blue colour.
        int size = (int) getResources().getDimension(R.dimen.profile_picture_height);
        String initials = AccountUtils.getInitials(Preferences.USER_NAME.get());
        userProfileImage.setImageBitmap(ImageUtils.getBitMapFromString(initials, getResources().getColor(R.color.talravik_blue), size, size));
    }

    //endregion


}
