/*
 * Builds the body of a contact-check request from the device address book, saving local Contact
 * and ContactDetail rows as it goes, and applies the server's reply to those rows. getRequestBody
 * walks every contact that has a phone number and normalises and validates its numbers. It drops
 * stored details the phone no longer lists and collects the phone-type numbers into "phoneSet".
 * processResponseData matches each returned phone to a stored native detail, records the user's
 * comm_user and adds any extra numbers as new details. The shared ContactsSyncEvent supplies the
 * Context and is posted as SUCCESS or FAIL when the call ends.
 */
package com.talravik.app.rest.endpoint;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.talravik.app.TalraVikApp;
import com.talravik.app.db.Contact;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.rest.PostEndpointBase;
import com.talravik.app.util.PhoneUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserContactCheckEndpoint extends PostEndpointBase {

    /**
     * Held for the endpoint's lifetime; it is both the Context source and the event whose status
     * is changed and posted on the bus once the response arrives.
     */
    private ContactsSyncEvent contactsSyncEvent;

    public UserContactCheckEndpoint(ContactsSyncEvent contactsSyncEvent) {
        this.contactsSyncEvent = contactsSyncEvent;
    }

    /**
     * Runs two nested queries, then a save pass, so building the request also writes to the
     * database; calling it twice repeats that work.
     */
    @Override
    public JsonObject getRequestBody() {
        List<Contact> contactList = new ArrayList<>();

        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String Phone_ID = ContactsContract.CommonDataKinds.Phone._ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor cursor = contentResolver.query(
                CONTENT_URI,
                null,
                null,
                null,
                null);
        // A null cursor or one with no rows leaves contactList empty, so the request still goes
        // out with an empty phoneSet.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Long contact_id = cursor.getLong(cursor.getColumnIndex(_ID));
                String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));

                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(HAS_PHONE_NUMBER));
                // Contacts without a phone number are never touched, so their stored Contact rows
                // are neither updated nor pruned here.
                if (hasPhoneNumber > 0) {

                    // createOrUpdate is called before any number is known to be valid, so a
                    // contact whose numbers all fail validation can still exist in storage even
                    // though it is left out of contactList.
                    Contact contact = Contact.createOrUpdate(contact_id, name);

                    String[] projection = {Phone_ID, NUMBER};
                    String where = Phone_CONTACT_ID + " = ?";
                    String[] whereParameters = {contact_id + ""};

                    // query data
                    Cursor phones = contentResolver.query(PhoneCONTENT_URI, projection, where, whereParameters, null);
                    // If the phone query returns null, the pruning and empty check below are
                    // skipped and the contact is still added with whatever its detail list already
                    // held.
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            String phoneNumber = phones.getString(1);
                            phoneNumber = PhoneUtils.onlyNumbers(phoneNumber);
                            phoneNumber = PhoneUtils.format(getContext(), phoneNumber);
                            // Validation runs on the digits-only, then formatted string; the
                            // stored data is onlyNumbers applied again to that formatted value, so
                            // formatting characters never reach the database or phoneSet.
                            if (PhoneUtils.isValidNumber(phoneNumber)) {
                                Long id = phones.getLong(0);
                                // The phone row's own _ID (column 0 of the projection) is passed
                                // as the detail id, tying each detail to one entry in the system
                                // contacts table.
                                ContactDetail contactDetail = ContactDetail.createOrUpdate(contact, id, PhoneUtils.onlyNumbers(phoneNumber));
                                contact.contactDetailList.add(contactDetail);
                            }
                        }
                        phones.close();

                        // Deletes stored details of this contact that were not rebuilt in this
                        // pass, so a number removed from the phone also leaves local storage;
                        // contains relies on ContactDetail equality.
                        List<ContactDetail> details = ContactDetail.findContactNativeDetail(contact.getId());
                        for (ContactDetail d : details) {
                            if (!contact.contactDetailList.contains(d)) {
                                d.delete();
                            }
                        }

                        // continue skips the add below, so a contact with no valid number is kept
                        // out of both the request and the save loop.
                        if (contact.contactDetailList.isEmpty()) {
                            continue;
                        }
                    }

                    contactList.add(contact);
                }

            }
        }
        if (cursor != null) {
            cursor.close();
        }

        JsonObject json = new JsonObject();
        json.addProperty("user_security", "USER_SECURITY_PLACEHOLDER");
        // The user id is read from preferences at build time, so it must already be set before
        // this endpoint runs.
        json.addProperty("userId", Preferences.USER_ID.get());

        JsonArray phoneSet = new JsonArray();
        // Each contact is saved before its details, and every detail's contact field is set again
        // just before its own save, so the stored details point at the saved contact.
        for (Contact contact : contactList) {
            contact.save();
            for (ContactDetail detail : contact.contactDetailList) {
                detail.contact = contact;
                detail.save();
                // Only phone-type details go into phoneSet; other detail types are saved but never
                // sent.
                if (detail.isPhoneType()) {
                    phoneSet.add(new JsonPrimitive(detail.data));
                }
            }
        }

        json.add("phoneSet", phoneSet);

        return json;
    }

    @Override
    public String getEndpoint() {
        return Preferences.CFG_API_CONTACT_CHECK.get();
    }

    public Context getContext() {
        return contactsSyncEvent.getContext();
    }

    @Override
    protected void processResponseData(JsonElement dataElement) {
        // A non-array payload skips all updates, but SUCCESS is still posted at the end.
        if (dataElement.isJsonArray()) {
            JsonArray data = dataElement.getAsJsonArray();

            Iterator<JsonElement> iterator = data.iterator();
            while (iterator.hasNext()) {
                JsonElement itElem = iterator.next();
                JsonObject contactJson = (JsonObject) itElem;

                // Expects every returned phone to match at least one stored native detail; only
                // the first match is used to find the owning contact.
                ContactDetail contactDetail = ContactDetail.findByDataAndType(contactJson.get("phone").getAsString(), ContactDetail.NATIVE_TYPE).get(0);
                Contact contact = Contact.findById(Contact.class, contactDetail.contact.getId());
                contact.commUser = contactJson.get("comm_user").getAsString();
                contact.save();

                JsonArray talravikNumbersJson = contactJson.get("ciao_number").getAsJsonArray();
                Iterator<JsonElement> numberIterator = talravikNumbersJson.iterator();
                while (numberIterator.hasNext()) {
                    JsonElement numberElem = numberIterator.next();
                    // A returned number that this contact already holds is skipped, so repeated
                    // syncs do not make duplicate details.
                    ContactDetail oldDetail = ContactDetail.findByContactAndData(contact.getId(), numberElem.getAsString());
                    if (oldDetail == null) {
                        ContactDetail newContactDetail = ContactDetail.createTalravikDetail(contact, numberElem.getAsString());
                        newContactDetail.save();
                    }
                }

            }
        }

        // Posted after every item is processed, so listeners see SUCCESS only once all contact
        // updates are saved.
        TalraVikApp.bus().post(contactsSyncEvent.changeStatus(ContactsSyncEvent.SUCCESS));
    }


    @Override
    protected void processResponseError(JsonObject result) {
        // FAIL is posted before logging, with no local rows changed by the error path.
        TalraVikApp.bus().post(contactsSyncEvent.changeStatus(ContactsSyncEvent.FAIL));
        Log.d("contact-check", "check contacts fail");
    }
}
