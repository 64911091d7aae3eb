/*
 * Shows contacts grouped by first letter. Divider Contact entries, marked by commUser equal to
 * HEADER_TYPE and named with a formatted section string, are inserted before each letter group;
 * getItemViewType maps them to divider views, and every other entry binds as a contact row. The
 * constructor and update insert the dividers into the list they are given, and update then diffs
 * it into the shown list through compareAndUpdate. Each holder's section title feeds the fast
 * scroller through getSectionString. Call and SMS actions use the default number of the contact at
 * the current holder's position.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.view.interfaces.SectionDividerInterface;
import com.talravik.app.view.util.BaseSectionDividerView;
import com.talravik.app.view.util.FastScroller;
import com.talravik.app.view.view_holder.ContactViewHolder;

import java.util.List;

public class ContactCursorRecycleViewAdaptor extends CursorRecycleViewAdaptor<Contact, RecyclerView.ViewHolder>
        implements FastScroller.FastOnScrolledListener {

    private static final int
            SAME_CONTACT_ITEM_TYPE = 1,
            NEW_CONTACT_ITEM_TYPE = 0;

    private static final String HEADER_TYPE = "HEADER";

    /**
     * Read whenever dividers are built. It is still true while this class's constructor runs, so a
     * subclass that turns it off after super() still gets dividers in a non-empty starting list;
     * only later update calls skip them.
     */
    private boolean sectionDividersVisible = true;

    public ContactCursorRecycleViewAdaptor(Context context, List<Contact> contactData) {
        super(context, contactData);
        mData = contactData;
        createSectionDividers(mData);
    }


    @Override
    public int getItemViewType(int position) {
        String type = mData.get(position).commUser;
        // Written to be null-safe, since a real contact's commUser may be null.
        boolean newItem = type != null && type.equals(HEADER_TYPE);

        if(newItem) {
            return NEW_CONTACT_ITEM_TYPE;
        }else{
            return SAME_CONTACT_ITEM_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == NEW_CONTACT_ITEM_TYPE){
            ViewGroup v = new BaseSectionDividerView(parent.getContext());
            viewHolder = new SectionDividerViewHolder(v);
        } else {
            ViewGroup itemView = (ViewGroup) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.contact_list_item, parent, false);

            viewHolder = new ContactViewHolder(itemView);
            super.setUpViewHolderListeners((ContactViewHolder) viewHolder);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder, whether divider or contact row, is cast to SectionDividerInterface, so
        // both holder classes must implement it. The title is set from the name before the
        // row-only fields are bound.
        final Contact contactData = mData.get(position);
        ((SectionDividerInterface)holder).setSectionTitle(contactData.name);

        if(holder.getItemViewType() == SAME_CONTACT_ITEM_TYPE) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            contactViewHolder.setContact(contactData);
            contactViewHolder.setmBoundString(contactData.name);
            contactViewHolder.setMainText(contactData.name);
            contactViewHolder.setStatus(contactData.isTalravik());
            contactViewHolder.updateContactImage();
        }
    }


    @Override
    public void update(List<Contact> newList) {
        // createSectionDividers returns the list it was given, so newContactList and newList are
        // the same object.
        List<Contact> newContactList = createSectionDividers(newList);
        compareAndUpdate(newContactList);
    }

    protected void showSectionDividers(boolean show){
        sectionDividersVisible = show;
    }

    /**
     * Uses the same in-place insertion as the call log: a header at 0, then, from i=2, a header
     * before each name whose first letter differs from the one before it, skipping past the
     * inserted header. Example: [Anna, Alex, Ben] becomes [hdr, Anna, Alex, hdr, Ben], with header
     * names taken from formatSectionString.
     */
    private List<Contact> createSectionDividers(List<Contact> contactData) {
        if(sectionDividersVisible) {
            if (contactData.size() > 0) {
                int pos = 0;
                String startName = contactData.get(pos).name;
                addContactSectionDivider(pos, startName, contactData);
            }

            for (int i = 2; i < contactData.size(); i++) {
                String newName = contactData.get(i).name;
                String previousName = contactData.get(i - 1).name;

                if (!ContactViewHolder.hasSameFirstLetter(newName, previousName)) {
                    addContactSectionDivider(i, newName, contactData);
                    i++;
                }
            }
        }
        return contactData;
    }

    private void addContactSectionDivider(int position, String name, List<Contact> contactData) {
        Contact newData = new Contact();
        newData.name= ContactViewHolder.formatSectionString(name);
        newData.commUser = HEADER_TYPE;
        contactData.add(position, newData);
    }


    @Override
    public String getSectionString(RecyclerView.ViewHolder holder) {
        return (String)((SectionDividerInterface)holder).getSectionTitle();
    }

    @Override
    public void startOutboundCall() {
        // A contact without a default number starts no call.
        String phoneNumber = getCurrentHolderData().getDefaultNumber();
        if(phoneNumber != null){
            super.startOutboundCall(phoneNumber);
        }
    }

    @Override
    public void startSMSMessage() {
        String phoneNumber = getCurrentHolderData().getDefaultNumber();
        String contactName = getCurrentHolderData().name;
        // The SMS starts only when both the number and the name are present.
        if(phoneNumber != null && contactName != null){
            super.startSMSMessage(phoneNumber, contactName);
        }
    }

    private Contact getCurrentHolderData(){
        // The holder's adapter position indexes mData, which includes the divider entries, so
        // positions line up with the rows shown.
        int position = getCurrentHolder().getAdapterPosition();
        return mData.get(position);
    }
}
