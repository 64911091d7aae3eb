/*
 * Shows one conversation and sends new messages from it: SMS to a phone number, or an in-app
 * message to a comm user. onCreate reads the intent into type, commUser, number and message_id,
 * then sets the action-bar icon, binds the views and loads the list. That order matters because
 * the icon and the list both read fields that handleIntent sets. Sending posts an SMSEvent or
 * InAppMessageEvent on the app bus instead of delivering the message directly. Bus events that
 * come back refresh the list through updateMessageList, which also stamps the shown details as
 * read.
 */
package com.talravik.app.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.db.Message;
import com.talravik.app.db.MessageDetail;
import com.talravik.app.db.TalravikNumbers;
import com.talravik.app.events.InAppMessageEvent;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.util.ImageUtils;
import com.talravik.app.view.adaptor.MessageDetailCursorRecycleViewAdaptor;
import com.talravik.app.view.util.ContactImageView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MessengerActivity extends BaseActivity {

    /**
     * Intent extra keys read by handleIntent. EXTRA_PROFILE carries a Uri and EXTRA_PROFILE_BACKUP
     * a Bitmap, both as parcelables.
     */
    public final static String EXTRA_PROFILE = "profile_uri";
    public final static String EXTRA_PROFILE_BACKUP = "profile_backup";
    public static final String EXTRA_NAME = "contact_name";
    public final static String EXTRA_NATIVE_NUMBER = "native_number";
    public final static String EXTRA_MESSAGE_ID = "message_id";
    public final static String COMM_USER_EXTRA = "comm_user";
    /**
     * The value behind this key picks the mode. Anything containing "SMS" selects the phone-number
     * path; anything else selects the in-app path, keyed by COMM_USER_EXTRA.
     */
    public final static String TYPE_EXTRA = "type";

    private RecyclerView.LayoutManager mLayoutManager;

    private MessageDetailCursorRecycleViewAdaptor messageDetailCursorRecycleViewAdaptor;
    /**
     * Taken from TYPE_EXTRA. Every mode check calls contains on it, so the intent has to supply
     * it.
     */
    private String type;
    /**
     * May carry an "@" suffix. Lookups and sends use only the part before it, via stripCommUser.
     */
    private String commUser;

    @Bind(R.id.et_message_box) EditText etMessageBox;
    @Bind(R.id.ib_send_message) Button ibSendMessage;
    @Bind(R.id.rv_message_list) RecyclerView rvMessageList;

    private String number;
    /**
     * Id of the stored Message whose details are shown and which SMS replies continue. 0 means
     * there is none, as for in-app chats or a number with no stored message.
     */
    private long message_id;
    /**
     * Taken from the intent. It is filled from the contact view in setContactIcon when it or
     * profile_backup is missing.
     */
    private Uri profile_uri;
    private Bitmap profile_backup;
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // handleIntent must run first, because setContactIcon and setupMessageList read the fields
        // it sets. ButterKnife.bind must come before setupMessageList, which uses rvMessageList.
        handleIntent();
        setContactIcon();
        ButterKnife.bind(this);
        setupMessageList();
    }

    /**
     * Fills the mode fields from the intent and sets the action-bar title and subtitle. For SMS it
     * takes the first Message stored for the sender number, marks it read, saves it and keeps its
     * id; if none is found, message_id is 0. handleSMSEvent calls it again on UPDATED, so a
     * message stored after the screen opened becomes the conversation.
     */
    private void handleIntent() {

        Intent intent =  getIntent();
        if (intent !=null ) {

            commUser = intent.getStringExtra(COMM_USER_EXTRA);
            type = intent.getStringExtra(TYPE_EXTRA);
            String userName = intent.getStringExtra(EXTRA_NAME);
            profile_uri = intent.getParcelableExtra(EXTRA_PROFILE);
            profile_backup = intent.getParcelableExtra(EXTRA_PROFILE_BACKUP);
            if (type.contains("SMS")) {
                intent.getStringExtra(EXTRA_MESSAGE_ID);
                number = intent.getStringExtra(EXTRA_NATIVE_NUMBER);

                List<Message> msg = Message.findBySenderNumber(number);
                if(!msg.isEmpty()) {
                    // Only index 0 is used. For example, if two messages are stored for the
                    // number, only the first is marked read and supplies message_id.
                    Message msg_update = msg.get(0);
                    msg_update.setRead();
                    msg_update.save();
                    message_id = msg_update.getId();
                }else{
                    message_id = 0;
                }
            } else {
                message_id = 0;
            }
            getSupportActionBar().setTitle(userName);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SMS chats show the number as subtitle; in-app chats show a fixed label.
        if(type.contains("SMS"))
            getSupportActionBar().setSubtitle(number);
        else
            getSupportActionBar().setSubtitle(getString(R.string.free_msg_talravik));

    }

    /**
     * Finds the contact by stripped comm user first, then by number. It builds a ContactImageView
     * that is never added to a layout, only to work out the image, and sets the result as the
     * action-bar icon. Any exception on the way falls back to a fixed drawable.
     */
    private void setContactIcon() {

        try {
            contact = commUser == null ? null : Contact.findByCommUser(stripCommUser(commUser));
            if (contact == null) {
                contact = Contact.findContactByNumber(number);
            }
            ContactImageView contactImageView = new ContactImageView(this);
            int size = getResources().getDimensionPixelSize(R.dimen.circle_image_view_medium);
            LinearLayout.LayoutParams linearLayoutParams =
                    new LinearLayout.LayoutParams(size, size);

            contactImageView.setLayoutParams(linearLayoutParams);

            contactImageView.setContact(contact);

            Drawable drawable;
            if (contact == null) {
                // With no contact, the image is picked from the number's hashCode, so the same
                // number always passes the same value.
                drawable = contactImageView.getBackupImage(number.hashCode());
            } else {
                // The contact view's URI and initial bitmap replace the intent's values only when
                // either of those is missing. Otherwise the intent's pair is used.
                if (profile_uri == null || profile_backup == null) {
                    profile_uri = contactImageView.getImageURI();
                    profile_backup = contactImageView.getInitialBitMap();
                }
                drawable = ImageUtils.getDrawableFromUri(this, profile_uri, profile_backup);

            }
            getSupportActionBar().setIcon(drawable);
        } catch(Exception e) {
            e.printStackTrace();
            getSupportActionBar().setIcon(R.drawable.talravik_bot_success);
        }
    }

    /**
     * Returns the text before the first "@". For example, "u42@host" gives "u42"; a string with no
     * "@" comes back whole.
     */
    private String stripCommUser(String commUser) {
        String[] commUsers = commUser.split("@");
        return commUsers[0];
    }

    private void setupMessageList() {


        mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setStackFromEnd(true);
        rvMessageList.setLayoutManager(mLayoutManager);

        updateMessageList(message_id);
    }

    @OnClick(R.id.ib_send_message)
    public void clickSendMessage(final View view) {
        String messageText = etMessageBox.getText().toString();

        if(type.contains("SMS")) {
            try {
                // SMS goes out from the first stored number of type "Talravik". With none stored,
                // the user is offered a number purchase instead.
                List<TalravikNumbers> talravikNumbers = TalravikNumbers.find(TalravikNumbers.class, "type=?", "Talravik");
                if (talravikNumbers.size() > 0) {
                    String from = talravikNumbers.get(0).number;
                    String to;
                    if(message_id > 0) {
                        Message msg = Message.findById(Message.class, message_id);
                        to = msg.senderPhoneNumber;
                    } else{
                        to = number;
                    }
                    SMSEvent smsEvent = new SMSEvent(this, SMSEvent.SEND);
                    smsEvent.setTo(to);
                    smsEvent.setFrom(from);
                    smsEvent.setMessage(messageText);
                    smsEvent.setSessionId(message_id);
                    TalraVikApp.bus().post(smsEvent);

                    etMessageBox.getEditableText().clear();
                }else{
                    showDialog();
                }
            } catch (Exception e) {
                Log.d("MessengerActivity", "Failed with " + e.toString());
            }
        }else {
            // In-app sends use the stripped comm user and the type. Unlike SMS, the session id is
            // set only when message_id is positive.
            InAppMessageEvent inAppMessageEvent = new InAppMessageEvent(this, stripCommUser(commUser), type, messageText);
            if(message_id > 0) {
                inAppMessageEvent.setSessionId(message_id);
            }
            TalraVikApp.bus().post(inAppMessageEvent);
            etMessageBox.getEditableText().clear();
        }

    }

    /**
     * Shown when no "Talravik" number is stored. Yes opens SelectNumberActivity with a fixed
     * product code and country extra; Later only dismisses the dialog.
     */
    private void showDialog() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(MessengerActivity.this);

        builder.setTitle(R.string.notification_messenger_no_talravik_number);
        builder.setMessage(R.string.notification_messenger_buy_number);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent purchaseNumberIntent = new Intent(getBaseContext(), SelectNumberActivity.class);

                purchaseNumberIntent.putExtra("product_code_extra", "SUBSCRIPT_US_FREE");
                purchaseNumberIntent.putExtra("country_code_extra", "us");
                startActivity(purchaseNumberIntent);

            }
        });
        builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();

            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();

        dialog.show();

    }

    /**
     * Loads details by message id for SMS, or by stripped comm user otherwise. The read stamp uses
     * only the first detail's message_id and touches only rows whose timestamp_read is still 0.
     * For example, if the details belong to message 7, its unread rows get the current millis and
     * rows read earlier keep their time. The adapter is created once and is then handed each new
     * list.
     */
    private void updateMessageList(long message_id) {
        List<MessageDetail> messageDetailList;

        Log.d("MESSAGEEVENT", "*********updateMessageList with ID " +  message_id  + " *******");

        if(type.contains("SMS"))
            messageDetailList = MessageDetail.findByMessageId(message_id);
        else {
            messageDetailList = MessageDetail.findByCommUser(stripCommUser(commUser));
        }
        // The messages shown are read: the conversation list counts them no more.
        if (!messageDetailList.isEmpty()) {
            MessageDetail.executeQuery("UPDATE message_detail SET timestamp_read = ? WHERE messageid = ? AND timestamp_read = 0",
                    String.valueOf(System.currentTimeMillis()), String.valueOf(messageDetailList.get(0).message_id));
        }

        if (messageDetailCursorRecycleViewAdaptor == null) {
            messageDetailCursorRecycleViewAdaptor = new MessageDetailCursorRecycleViewAdaptor(MessengerActivity.this, messageDetailList);
            rvMessageList.setAdapter(messageDetailCursorRecycleViewAdaptor);
        } else {
            messageDetailCursorRecycleViewAdaptor.update(messageDetailList);
        }

        messageDetailCursorRecycleViewAdaptor.notifyDataSetChanged();

        // getItemCount() - 1 is the last row, which with stack-from-end is the newest message at
        // the bottom.
        rvMessageList.scrollToPosition(messageDetailCursorRecycleViewAdaptor.getItemCount() - 1);

    }



    @Subscribe
    public void handleInAppMessageEvent(InAppMessageEvent inAppMessageEvent){

        // Only UPDATE_MESSAGE_IN_APP triggers a refresh. It goes through runOnUiThread because
        // Otto calls subscribers on the posting thread, and updateMessageList touches the adapter
        // and views.
        switch (inAppMessageEvent.getStatus()) {
            case InAppMessageEvent.UPDATE_MESSAGE_IN_APP:
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateMessageList(message_id);
                    }
                });

                break;
        }
    }

    @Subscribe
    public void handleSMSEvent(SMSEvent smsEvent){

        Log.d("MESSAGEEVENT", "*********New Message event on MessengerActivity with event " +  smsEvent.getStatus() + " and ID " + smsEvent.getSessionId() + " *******");

        // On UPDATED it rereads the intent before reloading, so message_id can pick up a
        // conversation that was stored after the first send.
        switch (smsEvent.getStatus()) {
            case SMSEvent.UPDATED:
                handleIntent();
                updateMessageList(message_id);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow just finishes this screen instead of starting a parent activity.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
