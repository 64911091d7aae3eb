/*
 * Receives events that views post on the app's Otto bus and turns each into work: REST calls
 * through RestApiCaller, account steps through AccountBroker, SIP call control, local database
 * writes, system notifications and activity launches. The service registers on the bus in onCreate
 * and unregisters in onDestroy, so its handlers run only while it is alive. Many handlers act only
 * on a pending or request status, and several repost the same event with a new status so other
 * subscribers get the result. The last PaymentEvent and CountrySearchEvent are kept in fields and
 * handed out again by the @Produce methods to subscribers that register later. A start intent
 * carrying EXTRA_REBOOT becomes a RebootServiceEvent, which handleStartStopService uses to start
 * the other app services.
 */
package com.talravik.app.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fyber.Fyber;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.broker.AccountBroker;
import com.talravik.app.broker.TechnicalBroker;
import com.talravik.app.db.CallHistory;
import com.talravik.app.db.Contact;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.db.Message;
import com.talravik.app.db.MessageDetail;
import com.talravik.app.events.AdImpressionEvent;
import com.talravik.app.events.BuyNumberSearchEvent;
import com.talravik.app.events.CallEvent;
import com.talravik.app.events.ChangeLanguageEvent;
import com.talravik.app.events.ChangeLockscreenEvent;
import com.talravik.app.events.ContactSearchEvent;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.events.CountryRateEvent;
import com.talravik.app.events.CountrySearchEvent;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.events.InAppMessageEvent;
import com.talravik.app.events.InCallEvent;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.events.LogoutEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.OpenAppEvent;
import com.talravik.app.events.PaymentEvent;
import com.talravik.app.events.ProductsSyncEvent;
import com.talravik.app.events.RebootServiceEvent;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.events.SetDefaultUserNumberEvent;
import com.talravik.app.events.SetUpSDKEvent;
import com.talravik.app.events.SocialShareEvent;
import com.talravik.app.events.TopupEvent;
import com.talravik.app.events.UpdateProfileEvent;
import com.talravik.app.events.UserNumbersEvent;
import com.talravik.app.events.UserSyncDataEvent;
import com.talravik.app.messenger.service.XmppService;
import com.talravik.app.messenger.utils.XMPPHelper;
import com.talravik.app.payments.db.Product;
import com.talravik.app.payments.db.SubscriptionProduct;
import com.talravik.app.payments.views.activity.PaymentActivity;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.RestApiCaller;
import com.talravik.app.rest.endpoint.GetUserCreditEndpoint;
import com.talravik.app.rest.endpoint.GetUserProductsEndpoint;
import com.talravik.app.rest.endpoint.PostCountryRatesEndpoint;
import com.talravik.app.rest.endpoint.PostLoadUserMessagesEndpoint;
import com.talravik.app.rest.endpoint.PostLockscreenEndpoint;
import com.talravik.app.rest.endpoint.PostNumberSearchEndpoint;
import com.talravik.app.rest.endpoint.PostPaymentTokenEndpoint;
import com.talravik.app.rest.endpoint.PostSendSMSEndpoint;
import com.talravik.app.rest.endpoint.PostSocialShareEndpoint;
import com.talravik.app.rest.endpoint.PostTopUpNumberCheckEndpoint;
import com.talravik.app.rest.endpoint.PostTopUpPaymentEndpoint;
import com.talravik.app.rest.endpoint.PostUserDefaultNumberEndpoint;
import com.talravik.app.rest.endpoint.PostUserNumbersEndpoint;
import com.talravik.app.rest.endpoint.UserAdImpressionEndpoint;
import com.talravik.app.rest.endpoint.UserSyncDataEndpoint;
import com.talravik.app.rest.endpoint.UserUpdateProfileEndpoint;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.util.RingToneVibrateUtil;
import com.talravik.app.view.activity.InCallActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.MessengerActivity;
import com.talravik.app.view.activity.SelectCountryActivity;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class acts as central service which makes all calls from views
 */
public class BusBrokerService extends Service {
    /**
     * Boolean extra key; when a start intent carries it as true, onStartCommand posts a START
     * RebootServiceEvent that handleStartStopService acts on.
     */
    public static final String EXTRA_REBOOT = "reboot_services_extra";

    /**
     * Most recent CountrySearchEvent seen by handleCountrySearchRequest, whatever its status; null
     * until the first one arrives, and returned by produceLastCountrySearchEvent.
     */
    private CountrySearchEvent lastCountrySearchEvent;
    /**
     * Most recent PaymentEvent seen by postPaymentEventRequest, whatever its status; null until
     * the first one arrives, and returned by produceLastPaymentEvent.
     */
    private PaymentEvent lastPaymentEvent;

    /**
     * Login, logout and open-app events are delegated to these two brokers, which are created once
     * per service instance in onCreate.
     */
    private AccountBroker accountBroker;
    private TechnicalBroker technicalBroker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering makes every @Subscribe and @Produce method in this class active; until this
        // runs, events posted on the bus do not reach the service.
        TalraVikApp.bus().register(this);

        accountBroker = new AccountBroker();
        technicalBroker = new TechnicalBroker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering stops delivery to a destroyed instance, so a later service instance can
        // register its own handlers.
        TalraVikApp.bus().unregister(this);
    }

    /**
     * After a boot the receiver runs before this service is created, so it hands its restart
     * request over here, where the broker is registered to receive it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after killing it, so the extra
        // is read only when an intent exists.
        if (intent != null && intent.getBooleanExtra(EXTRA_REBOOT, false)) {
            TalraVikApp.bus().post(new RebootServiceEvent(RebootServiceEvent.START));
        }
        // The value returned by the base Service decides how the system restarts this service
        // after it is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Log tag taken from the runtime class name.
     */
    private String tag() {
        return this.getClass().getSimpleName();
    }

    @Subscribe
    public void processLogin(LoginEvent event) {
        Log.d(tag(), "Login Event on bus is " + event.getStatus());
        // Login steps arrive as bare status numbers, each mapped to one AccountBroker call; status
        // 5 and any other number fall through with no action.
        switch (event.getStatus()) {
            case 7:
                accountBroker.successLogin();
                break;
            case 1:
                accountBroker.fetchFacebookInformation();
                break;
            case 2:
                accountBroker.signupOrLogin();
                break;
            case 3:
                accountBroker.confirmPhoneNumberViaFlashCall();
                break;
            case 4:
                accountBroker.confirmPhoneNumberViaSms();
                break;
            case 6:
                accountBroker.confirmPhoneNumberByReceivedCode();
                break;
        }
    }

    @Subscribe
    public void processLogout(LogoutEvent payload) {
        accountBroker.logout();
    }

    @Subscribe
    public void proccesOpenApp(OpenAppEvent payload) {
        technicalBroker.adjustDatabase();
    }

    @Subscribe
    public void userProfileUpdateRequest(UpdateProfileEvent event) {
        // Only pending requests are sent; events in any other state are ignored by this handler.
        if (event.isPending()) {
            RestApiCaller.post(new UserUpdateProfileEndpoint(event));
        }
    }

    @Subscribe
    public void topupCheckNumber(TopupEvent event) {
        // A number check goes to the check endpoint, while PURCHASE and CREDITPURCHASE both use
        // the payment endpoint, which receives the event and so its status; other statuses do
        // nothing.
        switch (event.getStatus()) {
            case TopupEvent.PENDING:
                RestApiCaller.post(new PostTopUpNumberCheckEndpoint(event));
                break;
            case TopupEvent.PURCHASE:
                RestApiCaller.post(new PostTopUpPaymentEndpoint(event));
                break;
            case TopupEvent.CREDITPURCHASE:
                RestApiCaller.post(new PostTopUpPaymentEndpoint(event));
                break;
        }
    }

    @Subscribe
    public void handleCreditsEvent(CreditsEvent event) {
        // Only a PENDING credits event triggers the balance request, so events in other states
        // posted on the bus are not re-sent.
        if (event.getStatus() == CreditsEvent.PENDING)
            RestApiCaller.post(new GetUserCreditEndpoint(event));
    }

    @Subscribe
    public void handleAdImpressionEvent(AdImpressionEvent event) {
        // Every impression is reported, with no status filter; the service itself is passed as the
        // context.
        RestApiCaller.post(new UserAdImpressionEndpoint(this, event.getNetwork(), event.getIdAd()));
    }

    @Subscribe
    public void handleProductsSyncEvent(ProductsSyncEvent event) {
        if (event.isPending()) {
            // Unlike the other requests here, the product list is fetched with GET.
            RestApiCaller.get(new GetUserProductsEndpoint(event));
        }
    }

    @Subscribe
    public void handleSyncDataEvent(UserSyncDataEvent payload) {
        // Sync is set up only for a logged-in user: the account is built from the stored email and
        // the broker's account type. Android's Account constructor rejects an empty name, so this
        // relies on USER_EMAIL being filled whenever the logged-in flag is set.
        if (Preferences.FLAG_LOGGED_IN.getBoolean()) {
            RestApiCaller.post(new UserSyncDataEndpoint());

            Account account = new Account(Preferences.USER_EMAIL.get(), AccountBroker.ACCOUNT_TYPE);

            // Both the user and the contacts authorities are marked syncable (value 1) and set to
            // sync automatically; the authority strings come from resources and must match the
            // declared content providers.
            ContentResolver.setIsSyncable(account, this.getResources().getString(R.string.user_content_provider),
                    1);
            ContentResolver.setSyncAutomatically(account,
                    this.getResources().getString(R.string.user_content_provider), true);

            ContentResolver.setIsSyncable(account, this.getResources().getString(R.string.contacts_content_provider),
                    1);
            ContentResolver.setSyncAutomatically(account,
                    this.getResources().getString(R.string.contacts_content_provider), true);
        }
    }

    @Subscribe
    public void handleSocialShareEvent(SocialShareEvent payload) {
        if (payload.getStatus() == SocialShareEvent.PENDING)
            RestApiCaller.post(new PostSocialShareEndpoint(payload));
    }

    @Subscribe
    public void contactsSyncRequest(final ContactsSyncEvent payload) {
        // A REQUEST asks the system sync framework to run the contacts sync, and a SUCCESS records
        // that local contacts were synced; other statuses are ignored.
        if (payload.getStatus() == ContactsSyncEvent.REQUEST) {

            // The AccountManager is taken from the event's context rather than from the service.
            AccountManager accountManager = (AccountManager) payload.getContext().getSystemService(ACCOUNT_SERVICE);
            Account[] accounts = accountManager.getAccountsByType(AccountBroker.ACCOUNT_TYPE);

            if (accounts.length > 0) {
                // When several accounts of this type exist, only the first one is synced.
                Account account = accounts[0];
                String authority = getResources().getString(R.string.contacts_content_provider);

                if (ContentResolver.getSyncAutomatically(account, authority)) {
                    // Bundle.EMPTY passes no sync extras, so the request is an ordinary queued
                    // sync.
                    ContentResolver.requestSync(account, authority, Bundle.EMPTY);
                } else {
                    // automatic sync is not enabled
                    TalraVikApp.bus().post(payload.changeStatus(ContactsSyncEvent.FAIL));
                }
            } else {
                // With no account, only an error is logged and nothing is posted back on the bus.
                Log.e("bus-notification", "there's no TalraVik account for this user");

            }
        } else if (payload.getStatus() == ContactsSyncEvent.SUCCESS) {
            Preferences.LOCAL_CONTACTS_SYNCED.setBoolean(true);
        }
    }

    @Subscribe
    public void handleCallEvent(CallEvent event) {
        // The same CallHistory object travels with the call's events: OUTGOING and INCOMING fill
        // date, number and type, and ENDING adds duration or the missed flag and saves it.
        CallHistory callHistory = event.getCallHistory();

        if (CallEvent.OUTGOING == event.getStatus()) {

            callHistory.date = new Date();
            callHistory.number = event.getNumber();
            callHistory.type = CallHistory.OUTBOUND_CALL;  //outgoing call

            // Offline calling dials the broker number through the phone dialer, with a comma pause
            // before the target number and %23, the URL-encoded '#', at the end; %% in the format
            // yields a literal '%'. For example, broker "100" and number "4912345" give
            // "tel:100,4912345%23". The history row is saved in this branch before the dialer
            // starts.
            if (Preferences.OFFLINE_CALLING_ENABLED.getBoolean()) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse(String.format("tel:%s,%s%%23", Preferences.OFFLINE_CALLING_BROKER.get(), event.getNumber())));
                // NEW_TASK is needed because startActivity is called on the service, which is not
                // an activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callHistory.save();
                startActivity(intent);
            } else {
                // A SIP session id of zero or less is only logged; the flow continues with that
                // id, opening the in-call screen and posting E_IN_PROGRESS.
                long sessionId = TalraVikApp.sip().call(event.getNumber(), true, false);

                if (sessionId <= 0) {
                    Log.e("sip", "Call failure Overridden");
                }
                // The session id is stored on the event so later in-call actions can refer to the
                // same session.
                event.setSessionId(sessionId);
                startInCallActivity(event.getContext());

                TalraVikApp.bus().post(new InCallEvent(sessionId, InCallEvent.E_IN_PROGRESS));
            }
        } else if (CallEvent.INCOMING == event.getStatus()) {
            callHistory.date = new Date();
            callHistory.number = event.getNumber();
            callHistory.type = CallHistory.INCOMING_CALL;  //incoming call

            // Ringing or vibration starts here and is stopped by onAcceptedOrEndCall when the call
            // is accepted or hung up in handleInCallEvent.
            RingToneVibrateUtil.getInstance(this).onIncomingCall();

            startInCallActivity(event.getContext());
        } else if (CallEvent.ENDING == event.getStatus()) {
            // The start time is a millisecond timestamp, and the duration is stored as a Date
            // holding the elapsed milliseconds since the epoch; a call started 90000 ms before
            // ENDING gives Date(90000), i.e. 1 min 30 s. A call that never started keeps no
            // duration, and an unanswered incoming call becomes MISSED_CALL.
            if (event.getStartTime() != null) {
                //call has started
                callHistory.duration = new Date(new Date().getTime() - event.getStartTime());
            } else {
                //call did not start
                if (callHistory.type == CallHistory.INCOMING_CALL) {
                    //incoming call not answered
                    callHistory.type = CallHistory.MISSED_CALL;
                }
            }

            // The history row is saved, then a new CreditsEvent is posted so handleCreditsEvent
            // can request the balance after the call.
            callHistory.save();
            TalraVikApp.bus().post(new CreditsEvent());
        }
    }

    @Subscribe
    public void handleInCallEvent(InCallEvent event) {
        // Speaker and mute values arrive as strings; Boolean.parseBoolean yields true only for
        // "true" (any case), and false for anything else, including null.
        switch (event.getStatus()) {
            case InCallEvent.A_SPEAKER:
                TalraVikApp.sip().setLoudspeakerStatus(Boolean.parseBoolean(event.getValue()));
                break;
            case InCallEvent.A_MUTE:
                TalraVikApp.sip().muteMicrophone(Boolean.parseBoolean(event.getValue()));

                break;
            case InCallEvent.E_HANG_UP:
                // Hang up first, then stop the ringtone or vibration started for an incoming call.
                TalraVikApp.sip().hangUp(event.getSessionId());
                RingToneVibrateUtil.getInstance(this).onAcceptedOrEndCall();
                break;
            case InCallEvent.A_DTMF:
                // The tone must parse as an integer; a value that does not, such as "*", is
                // dropped without sending any tone.
                try {
                    Integer dtmf = Integer.parseInt(event.getValue());
                    TalraVikApp.sip().sendDtmf(event.getSessionId(), 0, dtmf, 160, true);
                } catch (NumberFormatException e) {
                }
                break;
            case InCallEvent.E_ACCEPT:
                // Answering also stops the ringing started in handleCallEvent.
                TalraVikApp.sip().answerCall(event.getSessionId(), false);
                RingToneVibrateUtil.getInstance(this).onAcceptedOrEndCall();
                break;
        }

    }

    @Subscribe
    public void handleSMSEvent(SMSEvent event) {
        // SEND and LOAD go to REST endpoints, and OPEN opens the messenger screen for an SMS
        // thread; other statuses do nothing.
        switch (event.getStatus()) {
            case SMSEvent.SEND:
                RestApiCaller.post(new PostSendSMSEndpoint(event));
                break;
            case SMSEvent.LOAD:
                RestApiCaller.post(new PostLoadUserMessagesEndpoint(event));
                break;
            case SMSEvent.OPEN:
                startMessengerActivity(event);
                break;
        }
    }

    /**
     * Otto calls this when a PaymentEvent subscriber registers and hands it the last payment event
     * seen here, so an activity opened later gets the current payment state; the value is null
     * before any payment event.
     */
    @Produce
    public PaymentEvent produceLastPaymentEvent() {
        return lastPaymentEvent;
    }

    @Subscribe
    public void postPaymentEventRequest(PaymentEvent event) {
        // The event is remembered before the status switch, so every status, including unhandled
        // ones, becomes the produced value.
        lastPaymentEvent = event;
        // The product string is read for every status, so each PaymentEvent needs a non-null
        // product, even for IN_CHECKOUT.
        Product product = event.getProduct();
        String productString = product.getProductString();

        switch (event.getStatus()) {
            case PaymentEvent.PENDING:
                RestApiCaller.post(new PostPaymentTokenEndpoint(event));
                break;
            case PaymentEvent.CONSUMED_SUCCESS:
                //Notify the user
                String message;

                // A subscription purchase also makes the bought number the user's default, while
                // any other product is treated as a credit purchase.
                if (event.isSubscriptionProduct()) {
                    // product is a subscription, set the user phone number
                    message = event.getContext().getString(R.string.purchase_free_number);

                    String phone_10_digits = ((SubscriptionProduct) product).getPhoneNumber();
                    // The product country's prefix and the subscription number are joined with no
                    // separator, e.g. "1" + "5551234567" gives "15551234567".
                    String phone = PhoneUtils.getCountryPrefix(this, ((SubscriptionProduct) product).getCountryCode().toLowerCase()) + phone_10_digits;

                    // The joined number, not the ten-digit one, is stored as the default.
                    PhoneUtils.setDefaultPhoneNumber(phone); //set this number as default
                } else {
                    // product is a credit addition
                    message = event.getContext().getString(R.string.purchase_success);
                }

                // With light set to false, handleNotificationEvent shows this only when the app is
                // not visible, rather than checking the snackbar.
                NotificationEvent notification = new NotificationEvent(event.getContext(), NotificationEvent.SUCCESS)
                        .setMessage(String.format("%s %s", message, productString))
                        .setLight(false);

                notification.setCloseAfterOk(true);

                TalraVikApp.bus().post(notification);
                break;
            case PaymentEvent.CONSUMED_FAILURE:
                //Notify the user
                String errorMessage = event.getContext().getString(R.string.purchase_error);

                // Failures use the same "message product" text format as successes, at ERROR
                // level.
                TalraVikApp.bus().post(new NotificationEvent(event.getContext(), NotificationEvent.ERROR)
                        .setMessage(String.format("%s %s", errorMessage, productString))
                        .setLight(false));
                break;
            // IN_CHECKOUT and PROCESS_TOKEN both open the payment screen; the PaymentEvent kept
            // above reaches it through the producer.
            case PaymentEvent.IN_CHECKOUT:
                startPaymentActivity(event.getContext());
                break;
            case PaymentEvent.PROCESS_TOKEN:
                startPaymentActivity(event.getContext());
                break;
        }
    }

    @Subscribe
    public void setupSDKEventRequest(SetUpSDKEvent event) {
        // Only the offer-wall SDK is handled. The event's context is cast to Activity, so a
        // non-activity context throws a ClassCastException. The SDK is started with the app id and
        // security token from resources and the stored user id, then given its UI strings.
        switch (event.getSdkType()) {
            case SetUpSDKEvent.OFFERWALL:
                Fyber.Settings settings = Fyber
                        .with(getResources().getString(R.string.fyber_app_id), (Activity) event.getContext())
                        .withUserId(Preferences.USER_ID.get())
                        .withSecurityToken(getResources().getString(R.string.fyber_user_security))
                        .start();

                // Maps each SDK text slot to one of the app's string resource ids, so the offer
                // wall shows the app's localized texts.
                EnumMap<Fyber.Settings.UIStringIdentifier, Integer> UIStringMap =
                        new EnumMap<>(Fyber.Settings.UIStringIdentifier.class);

                UIStringMap.put(Fyber.Settings.UIStringIdentifier.DISMISS_ERROR_DIALOG,
                        R.string.offerwall_dismiss_error);
                UIStringMap.put(Fyber.Settings.UIStringIdentifier.ERROR_DIALOG_TITLE,
                        R.string.offerwall_title_error);
                UIStringMap.put(Fyber.Settings.UIStringIdentifier.ERROR_LOADING_OFFERWALL,
                        R.string.offerwall_loading_error);
                UIStringMap.put(Fyber.Settings.UIStringIdentifier.ERROR_LOADING_OFFERWALL_NO_INTERNET_CONNECTION,
                        R.string.offerwall_loading_no_internet);
                UIStringMap.put(Fyber.Settings.UIStringIdentifier.LOADING_OFFERWALL,
                        R.string.offerwall_loading_dialog);

                settings.setCustomUIStrings(UIStringMap, event.getContext());

                break;
        }
    }

    @Subscribe
    public void handleChangeLockscreenRequest(ChangeLockscreenEvent changeLockscreenEvent) {
        // Every lockscreen change is posted, with no status check.
        RestApiCaller.post(new PostLockscreenEndpoint(changeLockscreenEvent));
    }

    @Subscribe
    public void handleChangeLanguageRequest(ChangeLanguageEvent event) {
        // The check matters because the same event is reposted at the end of this method and comes
        // back to this handler, which skips it only through isPending.
        if (event.isPending()) {
            Locale myLocale = new Locale(event.getLanguage(), event.getCountry());

            Resources res = getBaseContext().getResources();
            // The locale is set on the configuration object returned by getConfiguration and then
            // applied with updateConfiguration, which changes the base context's resources in
            // place.
            Configuration conf = res.getConfiguration();

            final String deviceLanguage = event.getContext().getString(R.string.language_device);

            conf.locale = myLocale;
            res.updateConfiguration(conf, res.getDisplayMetrics());

            // Picking the entry named like the device-language label clears the three stored
            // language preferences, so no app language is stored; any other choice stores its
            // display name, ISO language and country.
            if (event.getName().equals(deviceLanguage)) {
                Preferences.REMOTE_LANGUAGE.set(null);
                Preferences.REMOTE_LANGUAGE_ISO.set(null);
                Preferences.REMOTE_LANGUAGE_COUNTRY.set(null);
            } else {
                Preferences.REMOTE_LANGUAGE.set(event.getName());
                Preferences.REMOTE_LANGUAGE_ISO.set(event.getLanguage());
                Preferences.REMOTE_LANGUAGE_COUNTRY.set(event.getCountry());
            }

            // Marks success before reposting, so listeners receive the finished event.
            event.setSuccessful();

            TalraVikApp.bus().post(event);
        }
    }

    @Subscribe
    public void handleNotificationEvent(NotificationEvent event) {
        // The tap target opens MainActivity; this PendingIntent is built even when the lockscreen
        // check below returns early.
        Intent resultIntent = new Intent(this, MainActivity.class);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        // While the lockscreen is visible, no notification is shown at all.
        if (Preferences.LOCAL_LOCKSCREEN_VISIBLE.getBoolean()) {
            return;
        }

        // Light notifications are shown only when no snackbar is visible, other ones only when the
        // app is not visible; both also need REMOTE_NOTIFICATIONS to be on.
        if (event.isLight()) {
            if (!Preferences.LOCAL_SNACKBAR_VISIBLE.getBoolean() && Preferences.REMOTE_NOTIFICATIONS.getBoolean()) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setContentTitle(this.getResources().getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_talravik_notification)
                                .setContentText(event.getMessage())
                                .setAutoCancel(true)
                                .setContentIntent(pIntent)
                                .setPriority(event.getPriority())
                                .setVibrate(new long[]{0L});

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 123 makes each new notification replace the previous one instead of
                // stacking.
                mNotificationManager.notify(123, mBuilder.build());
            }
        } else {
            if (!Preferences.LOCAL_APP_VISIBLE.getBoolean() && Preferences.REMOTE_NOTIFICATIONS.getBoolean()) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setContentTitle(this.getResources().getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_talravik_notification)
                                .setContentText(event.getMessage())
                                .setAutoCancel(true)
                                .setContentIntent(pIntent)
                                .setPriority(event.getPriority())
                                .setVibrate(new long[]{0L});

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Same fixed id as the light branch, so light and full notifications replace each
                // other too.
                mNotificationManager.notify(123, mBuilder.build());
            }
        }
    }

    @Subscribe
    public void handleMessageEvent(InAppMessageEvent event) {
        switch (event.getStatus()) {
            case InAppMessageEvent.SAVE_MESSAGE_IN_APP:
                // Conversations are looked up by the comm user taken from the JID; when none
                // exists, a new one is created from the matching contact.
                Message message = Message.findByCommUser(XMPPHelper.getCommUserFromJID(event.getCommUser()));

                if (message == null) {
                    //message does not exist
                    String commUser = XMPPHelper.getCommUserFromJID(event.getCommUser());
                    // The contact found here is used without a null check, so the comm user must
                    // already belong to a stored contact.
                    Contact contact = Contact.findByCommUser(commUser);

                    message = Message.createRead(Message.IN_APP, contact.getDefaultNumber(), contact.name, event.getText());
                    message.commUser = commUser;
                }

                // The conversation is saved before the detail is built, so message.getId() below
                // returns a stored id.
                message.lastMessage = event.getText();
                message.save();

                //create messageDetail
                MessageDetail messageDetail = new MessageDetail();
                messageDetail.message = message;
                messageDetail.message_id = message.getId();
                // The detail's sender is the local user's own comm user, so the saved line is
                // recorded as sent by this user.
                messageDetail.senderCommUser = XMPPHelper.getCommUserFromJID(Preferences.COMM_USER.get());
                messageDetail.timestampCreated = Calendar.getInstance().getTimeInMillis();
                messageDetail.text = event.getText();
                messageDetail.save();

                // The UPDATE status is not handled in this switch, so the repost reaches the views
                // without re-running the save.
                TalraVikApp.bus().post(event.changeStatus(InAppMessageEvent.UPDATE_MESSAGE_IN_APP));
                break;
            case InAppMessageEvent.OPEN_MESSENGER:
                // NEW_TASK is needed because the activity is started from the service rather than
                // the event's context.
                Intent intent = new Intent(event.getContext(), MessengerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString(MessengerActivity.COMM_USER_EXTRA, event.getCommUser());
                bundle.putString(MessengerActivity.TYPE_EXTRA, Message.IN_APP);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Subscribe
    public void handleBuyNumberSearchRequest(BuyNumberSearchEvent event) {
        if (event.isPending()) {
            RestApiCaller.post(new PostNumberSearchEndpoint(event));
        }
    }

    @Subscribe
    public void handleContactSearchRequest(ContactSearchEvent event) {
        // Only PENDING searches run; the finished event is reposted below with SUCCESS, so it is
        // not searched again.
        if (event.getStatus() == ContactSearchEvent.PENDING) {
            String query = event.getQuery();
            boolean query_is_numeric = TextUtils.isDigitsOnly(event.getQuery());
            List<Contact> results = new ArrayList<>();

            // With no country code, the query is matched against names; a country code means the
            // query came from the dial pad and is matched against numbers.
            if (event.getCountryCode() == null) {
                //name searching
                if (query.isEmpty()) {
                    // no query
                    query = "%";
                } else {
                    // The query is wrapped in SQL LIKE wildcards, e.g. "ann" becomes "%ann%"; an
                    // empty query becomes "%" and matches every name.
                    query = "%" + query + "%";
                }
                results.addAll(Contact.findByNameOrdered(query, event.getContactType()));

                // The numeric check was taken before wrapping, so for "12" the number search also
                // receives "%12%".
                if (query_is_numeric) {
                    // query is purely numeric, check contact details
                    results.addAll(ContactDetail.findContactsListByNumber(query, event.getContactType()));
                }
            } else {
                // country selected: dial pad filter

                //filter first starting with
                results.addAll(Contact.findByDialPadPattern(query + "%", event.getContactType()));

                //filter also containing
                results.addAll(ContactDetail.findContactsListByNumber("%" + query + "%", event.getContactType()));

            }

            // Only numeric queries are merged: the HashSet removes contacts found by both
            // searches, using Contact's equals and hashCode, and Collections.sort restores order
            // through Contact's natural ordering. Other queries keep the order and any repeats
            // returned by the lookups.
            if (query_is_numeric) {
                //remove duplicates and sort again the values
                Set<Contact> s = new HashSet<>();
                s.addAll(results);

                results = new ArrayList<>(s.size());
                results.addAll(s);

                Collections.sort(results);
            }

            event.setResults(results);
            TalraVikApp.bus().post(event.setStatus(ContactSearchEvent.SUCCESS));
        }
    }

    @Subscribe
    public void handleCountrySearchRequest(CountrySearchEvent event) {
        // The event is stored before the pending check, so the producer replays whatever status
        // was last seen.
        lastCountrySearchEvent = event;

        if (event.isPending()) {
            // The request code goes to the country picker so the result can be matched to the
            // screen that asked.
            startCountrySearchActivity(event.getContext(), event.getRequestCode());
        }
    }

    @Produce
    public CountrySearchEvent produceLastCountrySearchEvent() {
        return lastCountrySearchEvent;
    }

    @Subscribe
    public void handleCountryRateRequest(CountryRateEvent event) {
        if (event.isPending()) {
            RestApiCaller.post(new PostCountryRatesEndpoint(event));
        }
    }

    @Subscribe
    public void handleUserNumbersRequest(UserNumbersEvent event) {
        if (event.isPending()) {
            RestApiCaller.post(new PostUserNumbersEndpoint(event));
        }
    }

    @Subscribe
    public void handleSetDefaultUserNumberRequest(SetDefaultUserNumberEvent event) {
        if (event.isPending()) {
            RestApiCaller.post(new PostUserDefaultNumberEndpoint(event));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only: clients talk to it through the bus, not by
        // binding.
        return null;
    }

    /**
     * NEW_TASK lets this start from a context that is not an activity, as in the incoming-call
     * branch.
     */
    private void startInCallActivity(Context context) {
        Intent intent = new Intent(context, InCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void startPaymentActivity(Context context) {
        // No NEW_TASK flag is set, so the event's context must be an activity for this start to
        // succeed.
        context.startActivity(new Intent(context, PaymentActivity.class));
    }

    private void startCountrySearchActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, SelectCountryActivity.class);
        // startActivity takes no request code, so it travels as an intent extra; no NEW_TASK flag
        // is set here either.
        intent.putExtra("request_code_extra", requestCode);
        context.startActivity(intent);
    }

    private void startMessengerActivity(SMSEvent event) {
        // Opens the messenger in SMS mode, identified by the sender name and native number; the
        // comm user is an empty string and the message id is the fixed string "0".
        Intent intent = new Intent(event.getContext(), MessengerActivity.class);
        intent.putExtra(MessengerActivity.COMM_USER_EXTRA, "");
        intent.putExtra(MessengerActivity.EXTRA_NAME, event.getFrom());
        intent.putExtra(MessengerActivity.TYPE_EXTRA, Message.SMS);
        intent.putExtra(MessengerActivity.EXTRA_MESSAGE_ID, "0");
        intent.putExtra(MessengerActivity.EXTRA_NATIVE_NUMBER, event.getNumber());

        event.getContext().startActivity(intent);
    }

    @Subscribe
    public void handleStartStopService(RebootServiceEvent event) {
        // START launches the lockscreen and messaging-registration services directly and the SIP
        // and XMPP services through PendingIntents; STOP stops the SIP, lockscreen and XMPP
        // services.
        switch (event.getStatus()) {
            case RebootServiceEvent.START:
                startService(new Intent(TalraVikApp.context(), LockscreenService.class));
                startService(new Intent(TalraVikApp.context(), GoogleMessagingRegistrationService.class));

                // Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT; they target
                // different service classes, so they do not overwrite each other.
                PendingIntent pendingPortSip = PendingIntent.getService(TalraVikApp.context(), 0, new Intent(this, PortSipService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingXmpp = PendingIntent.getService(TalraVikApp.context(), 0, new Intent(this, XmppService.class), PendingIntent.FLAG_UPDATE_CURRENT);

                // One try block covers both sends, so if the first one throws CanceledException
                // the XMPP service is not started.
                try {
                    pendingPortSip.send();
                    pendingXmpp.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
                }

                break;
            case RebootServiceEvent.STOP:
                stopService(new Intent(this, PortSipService.class));
                stopService(new Intent(this, LockscreenService.class));
                stopService(new Intent(this, XmppService.class));
                break;
        }
    }
}
