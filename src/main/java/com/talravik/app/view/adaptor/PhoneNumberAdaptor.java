/*
 * Shows the user's phone numbers as single-choice rows, each with an icon telling a native number
 * from an app number. A SingleSelector holds the chosen number and its position. After each list
 * update, the number that matches the stored default phone preference is selected. Tapping a row
 * toggles its radio, updates the selection and reports the new checked state to the hosting
 * context, which must implement ListItemClickListenerInterface.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.db.PhoneNumber;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.PhoneUtils;
import com.talravik.app.util.SingleSelector;
import com.talravik.app.view.interfaces.ListItemClickListenerInterface;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAdaptor extends BaseRecyclerViewAdaptor<PhoneNumber, PhoneNumberAdaptor.PhoneNumberViewHolder> {

    private SingleSelector<PhoneNumber> selectedNumber;
    private String defaultNumber;

    private ListItemClickListenerInterface listener;

    public PhoneNumberAdaptor(Context context, List<PhoneNumber> data) {
        super(context, data);
        // If the context does not implement the interface, this cast throws ClassCastException and
        // the adaptor is never built.
        listener = (ListItemClickListenerInterface) context; // must implement this interface
        // Starts with no selection until update finds the default number or the user taps a row.
        selectedNumber = new SingleSelector<>();
    }

    public PhoneNumberAdaptor(Context context) {
        this(context, new ArrayList<PhoneNumber>());
    }

    private void updateDefaultSelectedNumber() {
        // The preference is reduced to digits before it is compared with each msisdn. If more than
        // one entry matches, the last one in the list ends up selected.
        defaultNumber = PhoneUtils.onlyNumbers(Preferences.USER_PHONE_DEFAULT.get());
        for (PhoneNumber number : mData) {
            if (number.getMsisdn().equals(defaultNumber))
                setSelectedNumber(number);
        }
    }

    @Override
    public PhoneNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_list_item_3_single_choice, parent, false);
        return new PhoneNumberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhoneNumberViewHolder holder, int position) {
        PhoneNumber number = mData.get(position);

        holder.setPhoneNumber(number);
        holder.setNumberTypeImage(number.isNative());
        // The whole selector is passed so the holder can compare its own number with the current
        // choice.
        holder.setSelected(selectedNumber);
    }

    @Override
    public void update(List<PhoneNumber> newList) {

        compareAndUpdate(newList);

        // The default is reselected only after compareAndUpdate, so the match runs against the new
        // list.
        updateDefaultSelectedNumber();
    }

    public PhoneNumber getSelectedNumber() {
        return selectedNumber.getSelectedItem();
    }

    private void setSelectedNumber(PhoneNumber number) {
        // The position comes from indexOf, so a number missing from the list is stored with
        // position -1.
        setSelectedNumberSelecter(number, mData.indexOf(number));
    }

    private void setSelectedNumberSelecter(PhoneNumber number, int position) {
        // The row that was selected before is notified first. Its later rebind sees the new
        // selector value and clears its radio.
        notifyItemChanged(selectedNumber.getPosition());
        selectedNumber.setSelectedItem(number);
        selectedNumber.setPosition(position);
    }


    /**
     * Declared as a non-static inner class so it can use the adaptor's mContext, its listener and
     * setSelectedNumber.
     */
    public class PhoneNumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        RadioButton radioButton;
        ImageView imageView;
        PhoneNumber number;

        public PhoneNumberViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text1);
            radioButton = (RadioButton) itemView.findViewById(R.id.radio);
            imageView = (ImageView) itemView.findViewById(R.id.iv_number_type);

            itemView.setOnClickListener(this);
        }

        public void setPhoneNumber(PhoneNumber number) {
            this.number = number;
            textView.setText(PhoneUtils.format(mContext, number.getMsisdn()));
        }

        public void setNumberTypeImage(boolean isNative) {
            if (isNative) imageView.setImageResource(R.mipmap.ic_native_number);
            else imageView.setImageResource(R.mipmap.ic_launcher);
        }

        @Override
        public void onClick(View v) {
            // The radio is toggled first, and the resulting state decides the action. Tapping a
            // checked row clears the selection and reports false; tapping an unchecked row selects
            // it and reports true.
            toggleChecked();
            if (isChecked()) {
                setSelectedNumber(number);
                listener.onItemClick(true);
            } else {
                setSelectedNumber(null);
                listener.onItemClick(false);
            }
        }

        private boolean isChecked() {
            return radioButton.isChecked();
        }

        private void toggleChecked() {
            radioButton.setChecked(!isChecked());
        }

        /**
         * The radio is checked only when a selector with a non-null item is given and that item
         * equals this row's number; every other case unchecks it.
         */
        public void setSelected(SingleSelector<PhoneNumber> selected) {
            if (selected != null && selected.getSelectedItem() != null
                    && selected.getSelectedItem().equals(number))
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
        }

    }
}
