/*
 * Handles push messages whose "payload" extra holds JSON with a type, a message and a result
 * object. By type, it posts a reboot event, records or formats a credits notice and posts a
 * CreditsEvent, or posts an SMS load event and prefixes the text with the sender's contact name or
 * number. A NotificationEvent is built for every message, and it is posted at the end only when
 * its message is non-empty. Any parsing error is logged and skips the message update.
 */
package com.talravik.app.service;

import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.events.RebootServiceEvent;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.preferences.Preferences;

import org.json.JSONObject;

public class GoogleMessagingBrokerService extends GcmListenerService {
    private static final String TYPE_CREDITS = "credits";
    private static final String TYPE_SMS = "check_message";
    private static final String TYPE_REBOOT_SERVICES = "reboot";

    private static final String SOURCE_CREDITS_DAILY = "daily";
    private static final String SOURCE_CREDITS_LOCKSCREEN = "lockscreen";
    private static final String SOURCE_CREDITS_VIDEO = "video";
    private static final String SOURCE_CREDITS_CHECKIN = "checkin";
    private static final String SOURCE_CREDITS_REFERRAL = "referral";
    private static final String SOURCE_CREDITS_PURCHASE = "purchase";
    private static final String SOURCE_CREDITS_FYBER = "fyber";
    private static final String SOURCE_CREDITS_SOCIAL_SHARE = "social-share";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // Starts as NEUTRAL; only the SMS branch raises its priority.
        NotificationEvent event = new NotificationEvent(this, NotificationEvent.NEUTRAL);

        try {
            Log.d("PushJson", "Json is "+data.toString());
            String payloadString = data.getString("payload");
            JSONObject payload = new JSONObject(payloadString);
            String type = payload.getString("type");
            String message = payload.getString("message");
            // Every payload must carry "result", even for reboot, since a missing key throws here
            // and nothing is posted except a notification whose message was already non-empty.
            JSONObject result = payload.getJSONObject("result");


            // An unknown type falls through, so the server's own message is shown as the
            // notification text.
            switch (type){
                case TYPE_REBOOT_SERVICES:
                    TalraVikApp.bus().post(new RebootServiceEvent(RebootServiceEvent.START));
                    break;

                case TYPE_CREDITS:
                    String source = result.getString("source");
                    String amount = result.getString("amount");

                    // The daily and lockscreen sources keep the server's message; the other known
                    // sources replace it with a localised string in which amount fills the format
                    // placeholder.
                    switch (source){
                        case SOURCE_CREDITS_DAILY:
                            Preferences.LOCAL_DAILY_CREDITS.set(amount);
                            break;

                        case SOURCE_CREDITS_LOCKSCREEN:break;

                        case SOURCE_CREDITS_VIDEO:
                            message=String.format(getResources().getString(R.string.notification_credits_video), amount);
                            break;
                        case SOURCE_CREDITS_CHECKIN:
                            message=String.format(getResources().getString(R.string.notification_credits_checkin), amount);
                            break;
                        case SOURCE_CREDITS_REFERRAL:
                            message=String.format(getResources().getString(R.string.notification_credits_referral), amount);
                            break;
                        case SOURCE_CREDITS_PURCHASE:
                            message=String.format(getResources().getString(R.string.notification_credits_purchase), amount);
                            break;
                        case SOURCE_CREDITS_FYBER:
                            message=String.format(getResources().getString(R.string.notification_credits_fyber), amount);
                            break;
                        case SOURCE_CREDITS_SOCIAL_SHARE:
                            message=String.format(getResources().getString(R.string.notification_credits_social_share), amount);
                            break;
                    }

                    // The CreditsEvent is posted for every source, including unknown ones, after
                    // the message choice above.
                    CreditsEvent creditsEvent =new CreditsEvent(source);
                    creditsEvent.setAmount(amount);
                    TalraVikApp.bus().post(creditsEvent);
                    break;

                case TYPE_SMS:
                    String senderPhone = result.getString("sender_ciao_number");
                    Log.d("GoogleMessage", "Sender phone "+senderPhone);

                    // SMSEvent uses the application context rather than the service, so it does
                    // not hold on to this service.
                    SMSEvent smsevent = new SMSEvent(TalraVikApp.context(), SMSEvent.LOAD);
                    smsevent.setNumber(senderPhone);
                    TalraVikApp.bus().post(smsevent);

                    Contact contact = Contact.findContactByNumber(senderPhone);
                    // A contact found with no name falls back to the raw number, so the text is
                    // always "sender : message".
                    if (contact != null && contact.name != null) {
                        message = String.format("%s : %s", contact.name, message);
                    } else {
                        message = String.format("%s : %s", senderPhone, message);
                    }
                    event.setPriority(NotificationCompat.PRIORITY_HIGH);
                    break;
            }

            event.setMessage(message);
        }catch (Exception e){
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }

        // A null or empty message, including an empty server message, suppresses the notification
        // while any events posted above stay sent.
        if (event.getMessage()!=null && !"".equals(event.getMessage())) {
            TalraVikApp.bus().post(event);
        }
    }
}
