/*
 * Lists contact search results without letter dividers. A tapped contact is reported on the
 * application bus as a ContactSelectedEvent in place of the inherited click handling, and long
 * clicks do nothing.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.view.View;

import com.talravik.app.TalraVikApp;
import com.talravik.app.db.Contact;
import com.talravik.app.events.ContactSelectedEvent;
import com.talravik.app.view.view_holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdaptor extends ContactCursorRecycleViewAdaptor {

    public ContactSearchAdaptor(Context context) {
        this(context, new ArrayList<Contact>());
    }

    public ContactSearchAdaptor(Context context, List<Contact> contactData) {
        super(context, contactData);
        // Affects only later update calls; when the list passed here is non-empty, the superclass
        // constructor has already given it dividers.
        showSectionDividers(false);
    }

    @Override
    protected void setHolderLongClickListener(BaseViewHolder holder) {
        //Do not handle long click
    }

    @Override
    protected void setHolderClickListener(BaseViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View itemView) {
                // The position is read at click time, so the event carries the contact now shown
                // in this row.
                TalraVikApp.bus().post(
                        new ContactSelectedEvent(mData.get(holder.getAdapterPosition()))
                );
            }
        });
    }
}
