/*
 * POSTs the stored user ID to fetch inbound SMS and writes each one into the local message store.
 * Each sender number gets one Message thread, and each text gets one MessageDetail. Existing
 * threads are marked unread, take the latest text and have their count raised. Unknown senders get
 * a new thread named after a matching contact, or after the number itself. Once every item is
 * handled, the SMSEvent from construction is posted with status UPDATED.
 */
package com.talravik.app.rest.endpoint;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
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

import java.util.List;

public class PostLoadUserMessagesEndpoint extends PostEndpointBase {

    private Context context;
    private SMSEvent event;

    public PostLoadUserMessagesEndpoint(SMSEvent event) {
        this.event = event;
        this.context = event.getContext();
    }

    @Override
    public JsonObject getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", Preferences.USER_ID.get());
        json.addProperty("debug", false);
        json.addProperty("user_security", context.getResources().getString(R.string.api_user_security));
        return json;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_USER_GETMESSAGES.get();
    }

    @Override
    protected void processResponseData(JsonElement data) {
        // The result must be a JSON array; an object makes getAsJsonArray throw before any message
        // is saved or the event posted.
        JsonArray results = data.getAsJsonArray();

        if (results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                JsonObject sender = results.get(i).getAsJsonObject();

                // The timestamp is the local time each item is processed, not a time from the
                // reply.
                long timestamp = System.currentTimeMillis();
                try {
                    String number = sender.get("sender_number").getAsString();
                    Contact contact = Contact.findContactByNumber(number);
                    String name;
                    if (contact != null) {
                        name = contact.name;
                    } else {
                        name = number;
                    }
                    String textMessage = sender.get("message").getAsString();

                    Message curMessage;
                    Long message_id;
                    List<Message> messages = Message.findBySenderNumber(number);

                    // When several threads match one number, only the first one returned is
                    // updated.
                    if (messages != null && !messages.isEmpty()) {
                        message_id = messages.get(0).getId();

                        curMessage = Message.findById(Message.class, message_id);
                        curMessage.setUnread();
                        curMessage.lastMessage = textMessage;
                        curMessage.incrementCount();
                        curMessage.save();
                    } else {
                        curMessage = Message.createUnread(Message.SMS, number, name, textMessage);
                        curMessage.save();
                        message_id = curMessage.getId();
                    }

                    // For a new thread, message_id exists only after the save just above, so that
                    // save must come first.
                    MessageDetail detail = MessageDetail.createInbound(message_id, "received", textMessage, timestamp);

                    detail.message = curMessage;

                    detail.save();
                } catch (Exception e) {
                    Log.d("MessageDB", "With the exception " + e.toString());
                }
            }
        }

        TalraVikApp.bus().post(event.changeStatus(SMSEvent.UPDATED));
    }

    @Override
    protected void processResponseError(JsonObject data) {
        // Errors are only logged; no SMSEvent is posted.
        Log.d("UserMessage", "Endpoint Failed with " + data.toString());
    }
}
