/*
 * Renders chat messages as outgoing or incoming rows, chosen by each message's direction. Every
 * getView call inflates a fresh layout for that kind, sets the sender, message text or image, and
 * timestamp, and outgoing rows also get a delivery-status label. File messages hide the text and
 * load the message body through Glide into the image view, with a notification icon on failure.
 */
package com.talravik.app.view.chatmessageview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.messenger.contact.MessengerContact;
import com.talravik.app.messenger.data.ChatDataController;
import com.talravik.app.messenger.data.ChatMessage;
import com.talravik.app.messenger.view.AbstractChatMessageAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessageAdapter extends AbstractChatMessageAdapter {

    /**
     * Set to the position being drawn at the start of every getView call.
     */
    private int lastLayoutedPosition = 0;
    private int pageSize;

    private static final int MY_MESSAGE = 0;
    private static final int OTHER_MESSAGE = 1;

    public ChatMessageAdapter(MessengerContact participant) {
        super(participant);
    }

    @Override
    public int getItemViewType(int position) {
        // Any direction other than OUTGOING, including unknown ones, is shown as another
        // participant's message.
        return getItem(position).getDirection() == ChatDataController.OUTGOING ? MY_MESSAGE : OTHER_MESSAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        lastLayoutedPosition = position;
        ChatMessage entry = getItem(position);
        int viewType = getItemViewType(position);
        if (viewType == MY_MESSAGE) {
            // convertView is replaced with a new inflation each time, so no row state carries over
            // from a recycled view.
            convertView = LayoutInflater.from(TalraVikApp.context()).inflate(R.layout.item_mine_message, parent, false);
            // Stays "sent" for every status except DS_SEEN and DS_DELIVERED.
            String dsStatusText = "sent";
            switch (entry.getDeliveryStatus()) {
                case ChatDataController.DS_SEEN:
                    dsStatusText = "seen";
                    break;
                case ChatDataController.DS_DELIVERED:
                    dsStatusText = "delivered";
                    break;
                default:
            }
            ((TextView) convertView.findViewById(R.id.delivered)).setText(dsStatusText);
        } else if (viewType == OTHER_MESSAGE) {
            convertView = LayoutInflater.from(TalraVikApp.context()).inflate(R.layout.item_other_message, parent, false);
        }
        // Both message layouts must define sender, message, image and time views, since these
        // lookups run for either kind.
        TextView sender = (TextView) convertView.findViewById(R.id.sender);
        sender.setText(entry.getSenderName());
        TextView textView = (TextView) convertView.findViewById(R.id.message);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        // For file messages the body is used as the image source to load.
        if (entry.isFile()) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(convertView.getContext())
                    .load(entry.getBody())
                    .asBitmap()
                    .error(R.drawable.ic_talravik_notification)
                    .into(imageView);
        }else {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
        // The body is set even for file messages, where the text view is already hidden.
        textView.setText(entry.getBody());
        ((TextView) convertView.findViewById(R.id.time)).setText(getDateString(entry.getDate()));
        return convertView;
    }

    private String getDateString(long milliSeconds) {
        SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm:ss dd-MM-yy");
        Date date = new Date(milliSeconds);
        return dateFormater.format(date);
    }
}
