package com.talravik.app.broker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.RebootServiceEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.RestApiCaller;
import com.talravik.app.rest.endpoint.AuthNumberValidationEndpoint;
import com.talravik.app.rest.endpoint.AuthSignupEndpoint;
import com.talravik.app.util.DateUtil;
import com.talravik.app.util.PhoneNumberValidationUtil;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.activity.LoginActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of signing up, confirming the phone, logging in and out, as the broker service hands
 * them over from the LoginEvents and the LogoutEvent. Runs on the main thread, where the bus
 * delivers.
 */
public class AccountBroker {

    public static final String ACCOUNT_TYPE = "com.talravik.app.account";

    private static final String FACEBOOK_FIELDS = "id,name,email,gender,birthday";

    /**
     * The SMS verification sent last; the code the user types in is checked against it.
     */
    private Verification smsVerification;

    /**
     * Status 1: stores the profile of the Facebook account just signed in, then asks for the sign-up
     * (status 2). Without a profile the login fails (status 8).
     */
    public void fetchFacebookInformation() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            facebookLoginFailed();
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                if (me == null) {
                    facebookLoginFailed();
                    return;
                }
                Preferences.USER_FACEBOOK_ID.set(accessToken.getUserId());
                Preferences.USER_FACEBOOK_TOKEN.set(accessToken.getToken());
                Preferences.USER_NAME.set(field(me, "name"));
                Preferences.USER_EMAIL.set(field(me, "email"));
                Preferences.USER_GENDER.set(field(me, "gender"));
                String birthday = field(me, "birthday");
                Preferences.USER_BIRTHDAY.set(birthday == null ? null : DateUtil.formatFacebookBirthday(birthday));

                TalraVikApp.bus().post(new LoginEvent().changeStatus(2));
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", FACEBOOK_FIELDS);
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Status 2: signs up (or in) on the server with the stored profile; the endpoint posts 3 or 8.
     */
    public void signupOrLogin() {
        RestApiCaller.post(new AuthSignupEndpoint());
    }

    /**
     * Status 3: an active user is logged in at once (status 7). Otherwise the default number is
     * confirmed by a flash call; when that cannot be done the user confirms it by hand (status 5).
     */
    public void confirmPhoneNumberViaFlashCall() {
        if (Preferences.USER_ACTIVE.getBoolean()) {
            TalraVikApp.bus().post(new LoginEvent().changeStatus(7));
            return;
        }

        String phoneNumber = Preferences.USER_PHONE_DEFAULT.get();
        if (phoneNumber == null) {
            confirmByHand();
            return;
        }

        StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_CONFIRM_PHONE_NUMBER_FLASHCALL);
        Verification flashCall = SinchVerification.createFlashCallVerification(
                PhoneNumberValidationUtil.getSinchConfig(), phoneNumber, new VerificationListener() {
                    @Override
                    public void onInitiated() {
                    }

                    @Override
                    public void onInitiationFailed(Exception e) {
                        Log.d(tag(), "flash call failed: " + e.getMessage());
                        confirmByHand();
                    }

                    @Override
                    public void onVerified() {
                        // The call itself proved the number, so it is validated without a pin.
                        RestApiCaller.post(new AuthNumberValidationEndpoint(numberValidationEvent(null)));
                    }

                    @Override
                    public void onVerificationFailed(Exception e) {
                        Log.d(tag(), "flash call not verified: " + e.getMessage());
                        confirmByHand();
                    }
                });
        flashCall.initiate();
    }

    /**
     * Status 4: sends an SMS code to the default number the confirmation screen stored.
     */
    public void confirmPhoneNumberViaSms() {
        Preferences.FLAG_TRIED_CONFIRM.setBoolean(true);
        StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_CONFIRM_PHONE_NUMBER_SMS);

        smsVerification = createSmsVerification(Preferences.USER_PHONE_DEFAULT.get());
        smsVerification.initiate();
    }

    /**
     * Status 6: checks the code typed in; a right code is validated on the server with the pin (the
     * endpoint posts 7 or 8), a wrong one is refused on screen.
     */
    public void confirmPhoneNumberByReceivedCode() {
        if (smsVerification == null) {
            // No code was sent since the app started: none can match.
            smsVerification = createSmsVerification(Preferences.USER_PHONE_DEFAULT.get());
        }
        smsVerification.verify(Preferences.USER_PHONE_CONFIRMATION_CODE.get());
    }

    /**
     * Status 7: the user is logged in on this device, with the Android account the data sync uses.
     */
    public void successLogin() {
        Preferences.FLAG_LOGGED_IN.setBoolean(true);
        Preferences.FLAG_TRIED_CONFIRM.setBoolean(false);
        smsVerification = null;
        StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_LOGIN);

        Account account = new Account(Preferences.USER_EMAIL.get(), ACCOUNT_TYPE);
        AccountManager.get(TalraVikApp.context()).addAccountExplicitly(account, null, null);
    }

    /**
     * Ends the session on this device: services, Android account, Facebook sign-in and the stored
     * user data go; the login screen opens again.
     */
    @SuppressWarnings("deprecation")
    public void logout() {
        Context context = TalraVikApp.context();

        TalraVikApp.bus().post(new RebootServiceEvent(RebootServiceEvent.STOP));

        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(ACCOUNT_TYPE)) {
            accountManager.removeAccount(account, null, null);
        }

        LoginManager.getInstance().logOut();
        smsVerification = null;

        clearSession();

        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the stored preferences except the device's own: the server addresses (CFG_API_*, set
     * for this installation) and the push token, which the next sign-up sends again.
     */
    private void clearSession() {
        List<Preferences> kept = new ArrayList<>();
        List<String> keptValues = new ArrayList<>();
        for (Preferences preference : Preferences.values()) {
            if (preference.name().startsWith("CFG_API_") || preference == Preferences.DEVICE_GCM_TOKEN) {
                kept.add(preference);
                keptValues.add(preference.get());
            }
        }

        Preferences.removePreferences();

        // Only values that differ from the defaults are written back, so keys that still hold
        // their default stay unset.
        for (int i = 0; i < kept.size(); i++) {
            String value = keptValues.get(i);
            if (value != null && !value.equals(kept.get(i).get())) {
                kept.get(i).set(value);
            }
        }
    }

    private Verification createSmsVerification(String phoneNumber) {
        return SinchVerification.createSmsVerification(
                PhoneNumberValidationUtil.getSinchConfig(), phoneNumber, new VerificationListener() {
                    @Override
                    public void onInitiated() {
                        Log.d(tag(), "confirmation code sent");
                    }

                    @Override
                    public void onInitiationFailed(Exception e) {
                        Log.d(tag(), "confirmation code not sent: " + e.getMessage());
                        notifyError(TalraVikApp.context().getString(R.string.notification_code_not_sent));
                    }

                    @Override
                    public void onVerified() {
                        String code = Preferences.USER_PHONE_CONFIRMATION_CODE.get();
                        RestApiCaller.post(new AuthNumberValidationEndpoint(numberValidationEvent(code)));
                    }

                    @Override
                    public void onVerificationFailed(Exception e) {
                        Log.d(tag(), "confirmation code refused: " + e.getMessage());
                        notifyError(TalraVikApp.context().getString(R.string.notification_invalid_confirmation_code));
                    }
                });
    }

    /**
     * The event the number validation endpoint reads and posts on: the default number, the
     * referrer and, when there is one, the confirmation code.
     */
    private LoginEvent numberValidationEvent(String confirmationCode) {
        LoginEvent event = new LoginEvent();
        event.setPhoneNumber(PhoneUtils.getPhone(Preferences.USER_PHONE_DEFAULT.get()));
        event.setReferrerCode(Preferences.USER_REFERRER.get());
        event.setConfirmationCode(confirmationCode);
        return event;
    }

    private void confirmByHand() {
        Preferences.FLAG_TRIED_CONFIRM.setBoolean(true);
        TalraVikApp.bus().post(new LoginEvent().changeStatus(5));
    }

    private void facebookLoginFailed() {
        StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_ERROR_FACEBOOK_LOGIN);
        TalraVikApp.bus().post(new LoginEvent().changeStatus(8));
    }

    private void notifyError(String message) {
        TalraVikApp.bus().post(new NotificationEvent(TalraVikApp.context(), NotificationEvent.ERROR)
                .setLight(false)
                .setMessage(message));
    }

    private static String field(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
    }

    private String tag() {
        return getClass().getSimpleName();
    }
}
