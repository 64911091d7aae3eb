/*
 * Binds a call-log row on top of the base contact row: a second text line, an icon for the call
 * direction, a relative time stamp and a tag for native entries. The section-divider contract
 * takes a Date but hands back a String. getSectionTitle returns the text currently shown in
 * time_stamp, not the stored Date. The static formatSectionTimeStamp builds the longer
 * day-plus-date text for headers, while the number set here is only stored for callers to read
 * back.
 */
package com.talravik.app.view.view_holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.db.CallHistory;
import com.talravik.app.util.DateUtil;
import com.talravik.app.util.IconUtils;
import com.talravik.app.view.interfaces.SectionDividerInterface;

import java.util.Date;

public class CallLogViewHolder extends BaseViewHolder implements SectionDividerInterface<Date,String> {
    public TextView time_stamp;
    public TextView text2;
    public ImageView call_status;
    private String subText;
    private Date timeStamp;
    private Date duration;
    private TextView tv_native;
    private String number;

    public CallLogViewHolder(View view) {
        super(view);
        init(view);
    }

    private void init(View view) {
        text2 = (TextView) view.findViewById(R.id.text2);
        call_status = (ImageView) view.findViewById(R.id.call_status);
        time_stamp = (TextView) view.findViewById(R.id.call_log_item_time_stamp);
        tv_native = (TextView) view.findViewById(R.id.tv_is_native);
    }

    @Override
    public void setSectionTitle(Date timeStamp) {
        this.timeStamp = timeStamp;
        time_stamp.setText(formatTimeStamp(timeStamp));
    }

    @Override
    public String getSectionTitle() {
        return time_stamp.getText().toString();
    }

    // 0 = incoming, 1 = outgoing, 2 = missed
    public void setCallStatus(int type) {
        // Starting from null means any type other than the three listed sets no drawable, which
        // also clears an icon left by an earlier binding of this recycled row.
        Drawable callStatusIcon = null;
        switch (type) {
            case CallHistory.INCOMING_CALL:
                callStatusIcon = IconUtils.INCOMING_CALL_ICON(getContext());
                break;
            case CallHistory.OUTBOUND_CALL:
                callStatusIcon = IconUtils.OUTGOING_CALL_ICON(getContext());
                break;
            case CallHistory.MISSED_CALL:
                callStatusIcon = IconUtils.MISSED_CALL_ICON(getContext());
                break;
        }
        call_status.setImageDrawable(callStatusIcon);
    }

    public void setDuration(Date duration) {
        this.duration = duration;
    }

    public void setSubText(String subText) {
        this.subText = subText;
        text2.setText(subText);
    }

    public void setNativeTag(boolean isNative) {
        if (isNative) {
            tv_native.setText(R.string.call_log_native);
        } else {
            // Clearing the text for non-native entries stops a recycled row from still showing the
            // tag from its previous item.
            tv_native.setText("");
        }
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Joins the device-formatted day text and the device-formatted date with a single space. It
     * needs no holder instance, so headers can be built from a Context alone.
     */
    public static String formatSectionTimeStamp(Context context, Date d) {
        return DateUtil.getDeviceFormattedDay(d) + " " + DateUtil.getDeviceFormattedDateString(context, d);
    }


    private String formatTimeStamp(Date d) {
        return DateUtil.getDeviceRelativeTimeString(getContext(), d);
    }

}
