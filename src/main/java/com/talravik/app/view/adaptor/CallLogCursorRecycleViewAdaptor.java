/*
 * Shows call history grouped by day. Divider entries, marked by type HEADER_TYPE, are inserted
 * into the list in front of each day's first call; getItemViewType maps them to date headers, and
 * every other entry binds as a call row. The constructor and update insert the dividers into the
 * list they are given, so the caller's list is changed; update then diffs that list into the shown
 * one through compareAndUpdate. Row clicks, outbound calls and SMS use the number of the row the
 * superclass holds as current.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talravik.app.R;
import com.talravik.app.db.CallHistory;
import com.talravik.app.db.Contact;
import com.talravik.app.util.CountryUtil;
import com.talravik.app.util.DateUtil;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.view.util.BaseSectionDividerView;
import com.talravik.app.view.view_holder.BaseViewHolder;
import com.talravik.app.view.view_holder.CallLogViewHolder;

import java.util.Date;
import java.util.List;

public class CallLogCursorRecycleViewAdaptor extends CursorRecycleViewAdaptor<CallHistory, RecyclerView.ViewHolder> {

    /**
     * HEADER_TYPE is stored in CallHistory.type, the same field later passed to setCallStatus, so
     * any record with type -1 is shown as a divider.
     */
    private static final int
            SAME_DAY_ITEM_TYPE = 0,
            NEW_DAY_ITEM_TYPE = 1,
            HEADER_TYPE = -1;


    public CallLogCursorRecycleViewAdaptor(Context context, List<CallHistory> callData) {
        super(context, callData);
        mData = callData;
        createSectionDividers(mData);
    }

    @Override
    public int getItemViewType(int position) {
        if(mData.get(position).type == HEADER_TYPE){
            return NEW_DAY_ITEM_TYPE;
        }else{
            return SAME_DAY_ITEM_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case SAME_DAY_ITEM_TYPE:

                ViewGroup itemView = (ViewGroup) LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.call_log_list_item, parent, false);

                viewHolder = new CallLogViewHolder(itemView);
                super.setUpViewHolderListeners((CallLogViewHolder) viewHolder);

                break;
            case NEW_DAY_ITEM_TYPE:
                ViewGroup v = new BaseSectionDividerView(parent.getContext());
                viewHolder = new SectionDividerViewHolder(v);
                break;
            // Not reached from this adapter, because its getItemViewType returns only the two
            // types above.
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CallHistory callHistory = mData.get(position);

        if (holder.getItemViewType() == NEW_DAY_ITEM_TYPE) {
            ((SectionDividerViewHolder) holder).setSectionTitle(CallLogViewHolder.formatSectionTimeStamp(mContext, callHistory.date));
        } else {
            CallLogViewHolder callLogViewHolder = (CallLogViewHolder) holder;

            // A known contact shows its name over the formatted number. Otherwise, a number that
            // still validates after formatting shows with its country name, and any other number
            // shows raw over the unavailable string.
            Contact callContact = Contact.findContactByNumber(callHistory.number);
            String formattedNumber = PhoneUtils.format(mContext, callHistory.number);

            if(callContact != null){
                callLogViewHolder.setMainText(callContact.name);
                callLogViewHolder.setmBoundString(callContact.name);
                callLogViewHolder.setSubText(formattedNumber);
            }else{
                if (PhoneUtils.isValidNumber(formattedNumber)) {
                    callLogViewHolder.setMainText(formattedNumber);
                    String countryCode = PhoneUtils.extractCountry(callHistory.number);
                    callLogViewHolder.setSubText(CountryUtil.getCountryName(mContext, countryCode));
                } else {
                    callLogViewHolder.setMainText(callHistory.number);
                    callLogViewHolder.setSubText(mContext.getString(R.string.unavailable));
                }
            }

            // Only a known contact can count as in the app; for unknown numbers the holder gets
            // false and a null contact.
            boolean inTalraVik = callContact != null && callContact.isTalravik();
            callLogViewHolder.setStatus(inTalraVik);
            callLogViewHolder.setNativeTag(callHistory.isNative);
            callLogViewHolder.setContact(callContact);
            // The image is keyed by the hash of the raw number, so every row for the same number
            // gets the same key.
            callLogViewHolder.updateContactImage(callHistory.number.hashCode());
            callLogViewHolder.setNumber(callHistory.number);
            callLogViewHolder.setCallStatus(callHistory.type);
            callLogViewHolder.setDuration(callHistory.duration);
            callLogViewHolder.setSectionTitle(callHistory.date);
        }
    }

    @Override
    public void update(List<CallHistory> newList) {
        // Dividers are inserted before the diff, so the list compared with the shown one already
        // holds its header entries.
        createSectionDividers(newList);
        compareAndUpdate(newList);
    }

    @Override
    protected void setHolderClickListener(BaseViewHolder holder) {
        // The number is read from the holder at click time, so a recycled holder dials the number
        // it is bound to at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                String number = ((CallLogViewHolder) holder).getNumber();
                startOutboundCall(number);
            }
        });
    }

    /**
     * Inserts in place and returns the same list. Trace: [A mon, B mon, C tue, D tue] becomes [H,
     * A, B, C, D] after the first header. At i=2, B matches A. At i=3, C differs from B, so a
     * header goes in at 3, giving [H, A, B, H2, C, D]. The extra i++ plus the loop step move to
     * i=5, which compares D with C.
     */
    private List<CallHistory> createSectionDividers(List<CallHistory> callData) {

        if (callData.size() > 0) {
            int pos = 0;
            Date startDate = callData.get(pos).date;
            addSectionDivider(pos, startDate, callData);
        }

        // Starts at 2 because index 0 now holds the header, which puts the first pair of calls at
        // indices 1 and 2.
        for (int i = 2; i < callData.size(); i++) {

            Date newDate = callData.get(i).date;
            Date lastDate = callData.get(i - 1).date;

            if (!DateUtil.isSameDay(newDate, lastDate)) {
                addSectionDivider(i, newDate, callData);
                // Skips past the call that just moved to i+1, so the next comparison is between
                // the call after it and that call.
                i++;
            }
        }
        return callData;
    }

    private void addSectionDivider(int position, Date newDate, List<CallHistory> callData) {
        CallHistory newData = new CallHistory();
        newData.date = newDate;
        newData.type = HEADER_TYPE;
        callData.add(position, newData);
    }

    public void deleteCurrentItem() {
        // The stored record is deleted first, then removed from the list with a removal
        // notification. A divider left with no call of its day under it goes too.
        int pos = getCurrentHolder().getAdapterPosition();
        CallHistory callData = mData.get(pos);
        callData.delete();
        super.deleteData(pos);
        // The size check comes before mData.get(pos), so removing the last row never reads past
        // the end. Example: deleting B at index 3 from [H, A, H2, B] leaves [H, A, H2]; pos 3
        // equals the size and index 2 is a header, so H2 is removed too.
        if (mData.get(pos - 1).type == HEADER_TYPE && (pos == mData.size() || mData.get(pos).type == HEADER_TYPE)) {
            super.deleteData(pos - 1);
        }
    }

    @Override
    public void startOutboundCall() {
        super.startOutboundCall(getCurrentHolderNumber());
    }

    @Override
    public void startSMSMessage() {
        super.startSMSMessage(getCurrentHolderNumber(), getCurrentHolder().getMainText());
    }

    private String getCurrentHolderNumber(){
        // Gives an empty string when no holder is current, and startOutboundCall then passes that
        // empty number.
        return getCurrentHolder() != null ? ((CallLogViewHolder) getCurrentHolder()).getNumber() : "";
    }

}
