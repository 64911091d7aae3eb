/*
 * Lists a contact's phone numbers as cards showing the number type, the formatted number and a
 * country flag. The holder keeps the raw number it was bound with. Its call and SMS clicks route
 * through the outer adaptor, which posts a CallEvent or an SMSEvent for that number on the
 * application bus.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.events.CallEvent;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.util.CountryUtil;
import com.talravik.app.util.PhoneUtils;

import java.util.List;

/**
 * Extends RecyclerView.Adapter directly, so it keeps its own list and context instead of using the
 * base adaptor's.
 */
public class NativeNumberAdaptor extends RecyclerView.Adapter<NativeNumberAdaptor.NativeNumberViewHolder> {
    private List<ContactDetail> contactDetailList;
    private Context mContext;

    public NativeNumberAdaptor(Context context, List<ContactDetail> contactDetailList) {
        this.mContext = context;
        this.contactDetailList = contactDetailList;
    }

    @Override
    public NativeNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_number_item, parent, false);
        return new NativeNumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NativeNumberViewHolder holder, int position) {
        ContactDetail contactDetail = contactDetailList.get(position);
        Context holderContext = holder.itemView.getContext();
        holder.setType(contactDetail.type);
        holder.setNumber(contactDetail.data);

        // The flag resource is looked up from the country extracted from the raw number string.
        holder.setFlag(CountryUtil.getCountryFlagID(holderContext,
                PhoneUtils.extractCountry(contactDetail.data)));
    }

    @Override
    public int getItemCount() {
        return contactDetailList.size();
    }

    public void onCallItemClicked(String number) {
        TalraVikApp.bus().post(new CallEvent(
                mContext
                , CallEvent.OUTGOING
                , number));
    }

    public void onSMSClicked(String number) {
        // Only the number is set on this SMS event; no sender name is attached, unlike the shared
        // adaptor's version.
        SMSEvent sms = new SMSEvent(mContext, SMSEvent.OPEN);
        sms.setNumber(number);
        TalraVikApp.bus().post(sms);
    }

    /**
     * Declared as a non-static inner class so the click methods can call the outer adaptor's
     * onCallItemClicked and onSMSClicked.
     */
    public class NativeNumberViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_native_number)
        TextView tv_number;

        @Bind(R.id.tv_sms_native)
        TextView tv_sms;

        @Bind(R.id.phone_type)
        TextView tv_type;

        private String number, type;

        public NativeNumberViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setType(String type) {
            this.type = type;
            tv_type.setText(type);
        }

        public void setNumber(String number) {
            // The raw number is stored for the click events, and only the displayed text is
            // formatted.
            this.number = number;
            tv_number.setText(PhoneUtils.format(tv_number.getContext(), number));
        }

        public String getNumber() {
            return number;
        }

        public void setFlag(int flagID) {
            Drawable image = tv_number.getContext().getResources().getDrawable(flagID);
            // Bounds must be set by hand here, because setCompoundDrawables draws the drawable
            // only within bounds it has been given.
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            tv_number.setCompoundDrawables(image, null, null, null);
        }

        @OnClick(R.id.tv_call_native)
        public void startCall() {
            onCallItemClicked(number);
        }

        @OnClick(R.id.tv_sms_native)
        public void startSMS() {
            Log.d("SMSCLICK", "Clicked here with number " + number);
            onSMSClicked(number);
        }
    }
}
