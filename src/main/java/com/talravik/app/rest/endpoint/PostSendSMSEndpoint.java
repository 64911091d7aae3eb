/*
 * Sends an SMS through the backend and, once the server reports success, records it locally as an
 * outbound message. The body carries the user id, a security string from resources, and the
 * recipient, sender and text from the SMSEvent. processResponseData opens a new conversation
 * record when the event's session id is 0 and otherwise appends to the existing one. In both cases
 * it saves a MessageDetail, rewrites the thread's lastMessage with a prefix, and posts an SMSEvent
 * of type UPDATED carrying the record id. Failures only reach the log.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.db.Message;
import com.talravik.app.db.MessageDetail;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;

/**
 * User Send SMS
 */
public class PostSendSMSEndpoint extends PostEndpointBase {

    private SMSEvent event;
    private Context context;

    public PostSendSMSEndpoint(SMSEvent event) {
        this.event = event;
        this.context = event.getContext();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("user_id", Preferences.USER_ID.get());
        jsonObject.addProperty("user_security", context.getResources().getString(R.string.api_user_security));

        jsonObject.addProperty("to", event.getTo());
        jsonObject.addProperty("from", event.getFrom());
        jsonObject.addProperty("text", event.getMessage());


        return jsonObject;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_USER_SENDMESSAGES.get();
    }

    @Override
    protected void processResponseData(JsonElement jsonData) {
        // The result is unused, but the call throws if the response data is not a JSON array,
        // which stops processing before anything is stored.
        jsonData.getAsJsonArray();

        // Stays empty when no saved contact matches the recipient number.
        String contactName = "";
        Contact contact = Contact.findContactByNumber(event.getTo());
        if (contact != null) {
            contactName = contact.name;
        }

        // The thread is keyed by the recipient number, since that is the other party of an
        // outbound message.
        String sender = event.getTo();
        String message = event.getMessage();
        // Stays 0 if either branch throws before assigning it, so the UPDATED event then carries
        // session id 0.
        Long record_id = 0L;
        String last_sent_mess_prefix = getContext().getString(R.string.last_sent_message_prefix);
        long date_sent = System.currentTimeMillis();


        // A session id of 0 means no thread exists yet for this conversation.
        if (event.getSessionId() == 0) {


            try {
                Message msg = Message.createRead(Message.SMS, sender, contactName, message);
                // The message must be saved first so it has a database id for the detail row to
                // reference.
                msg.save();

                Long id = msg.getId();
                record_id = id;
                // Writing the new id back to the event lets later sends with this event take the
                // existing-thread branch.
                event.setSessionId(id);

                MessageDetail messageDetail = MessageDetail.createOutbound(id, Preferences.COMM_USER.get(), message, date_sent);
                messageDetail.message = msg;
                messageDetail.save();
                // Saving the detail sets the thread's last message to the plain text.
                msg.lastMessage = String.format("%s : %s", last_sent_mess_prefix, message);
                msg.save();
            } catch (Exception e) {
                Log.d("SendSMS", "With the exception " + e.toString());
            }
        } else {

            try {
                // If no row has this id, the result is null and the next call throws; the catch
                // logs it and record_id stays 0.
                Message msg = Message.findById(Message.class, event.getSessionId());
                msg.setRead();
                msg.incrementCount();

                MessageDetail messageDetail = MessageDetail.createOutbound(event.getSessionId(), Preferences.COMM_USER.get(), message, date_sent);
                messageDetail.message = msg;
                messageDetail.save();
                msg.lastMessage = String.format("%s : %s", last_sent_mess_prefix, message);
                msg.save();
                // Assigned last, so any earlier exception in this branch leaves record_id at 0.
                record_id = event.getSessionId();
            } catch (Exception e) {
                Log.d("SendSMS", "With the exception " + e.toString());
            }

        }


        // A fresh event is posted whatever happened above, so listeners refresh even when saving
        // failed.
        SMSEvent smsEvent = new SMSEvent(context, SMSEvent.UPDATED);
        smsEvent.setSessionId(record_id);
        TalraVikApp.bus().post(smsEvent);
    }

    /**
     * Process the failure case
     *
     * @param jsonData failure response from the server
     */
    @Override
    protected void processResponseError(JsonObject jsonData) {
        // The error is only logged and no event is posted, so nothing on the bus signals that
        // sending failed.
        Log.d("SendSMS", "Endpoint Failed with " + jsonData.toString());
    }
}
