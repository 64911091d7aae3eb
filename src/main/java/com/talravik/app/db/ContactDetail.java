/*
 * Stores the phone numbers and TALRAVIK_TYPE identities linked to a Contact, each row tied to the
 * current user. Rows are built by createOrUpdate, which reuses the row for a contact and native id
 * or makes a new one, or by createTalravikDetail. They are written only when save stamps the user
 * id. Every query here is filtered by user, either through the static find, which appends a
 * user_id condition and argument, or through Select helpers that add the same condition. Several
 * lookups turn matching details into their owning Contacts.
 */
package com.talravik.app.db;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.talravik.app.preferences.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One phone number or Talravik identity of a Contact. type and isTalravik are always set together by
 * the two factory paths.
 */
public class ContactDetail extends SugarRecord {

    @Ignore
    public static final String TALRAVIK_TYPE = "talravik";

    @Ignore
    public static final String NATIVE_TYPE = "phone";

    public String type;
    /**
     * Stays 0 for details made by createTalravikDetail, which never sets it.
     */
    public long nativeId;
    public Contact contact;
    public String data;
    public String country;
    public int userId;
    public boolean isTalravik = false;

    public ContactDetail() {
    }

    public boolean isPhoneType() {
        // The constant comes first, so a null type returns false instead of throwing.
        return NATIVE_TYPE.equals(type);
    }

    /**
     * isTalravik is cleared alongside setting type, so the two flags never disagree for a native
     * detail.
     */
    public void updateToPhoneDetail(Contact contact, long nativeId, String data) {
        this.nativeId = nativeId;
        this.contact = contact;
        this.data = data;
        this.isTalravik = false;
        this.type = NATIVE_TYPE;
    }

    public static ContactDetail createTalravikDetail(Contact contact, String data) {
        ContactDetail talravikDetail = new ContactDetail();
        talravikDetail.contact = contact;
        talravikDetail.data = data;
        talravikDetail.isTalravik = true;
        talravikDetail.type = TALRAVIK_TYPE;
        return talravikDetail;
    }

    public static ContactDetail createOrUpdate(Contact contact, Long nativeId, String data) {
        // Matching on contact and native id lets a repeated import update the same row instead of
        // adding a duplicate.
        ContactDetail contactDetail = findByContactAndNativeId(contact.getId(), nativeId);
        if (contactDetail == null)
            contactDetail = new ContactDetail();
        contactDetail.updateToPhoneDetail(contact, nativeId, data);
        return contactDetail;
    }

    public static List<ContactDetail> findByContactId(Long contactId) {
        return contactIdQuery(String.valueOf(contactId)).list();
    }

    public static List<ContactDetail> findByType(Long contactId, String type) {
        // This goes through the static find below, so the final clause is contact = ? and type = ?
        // and user_id = ?.
        return ContactDetail.find(ContactDetail.class, "contact = ? and type = ?", String.valueOf(contactId), type);
    }

    public static List<ContactDetail> findByDataAndType(String data, String type) {
        return ContactDetail.find(ContactDetail.class, "data = ? and type = ?", data, type);
    }

    public static List<ContactDetail> findContactNativeDetail(Long contactId) {
        return ContactDetail.findByType(contactId,NATIVE_TYPE);
    }

    public static List<ContactDetail> findContactTalravikDetail(Long contactId) {
        return ContactDetail.findByType(contactId,TALRAVIK_TYPE);
    }



    public static Contact findContactByNumber(String number) {
        List<ContactDetail> contactDetailList = dataEqualsQuery(number).list();
        // When several contacts share a number, only the contact of the first returned row is
        // given.
        return contactDetailList.isEmpty() ? null : contactDetailList.get(0).contact;
    }

    public static ContactDetail findByContactAndData(Long contactId, String data) {
        List<ContactDetail> contactDetailList = ContactDetail.find(ContactDetail.class, "contact = ? and data = ? ", String.valueOf(contactId), data);
        return contactDetailList.isEmpty() ? null : contactDetailList.get(0);
    }

    public static ContactDetail findByContactAndDataQuery(Long contactId, String data) {
        // data is wrapped in % on both sides, so a query of 123 matches 0123456.
        List<ContactDetail> contactDetailList = ContactDetail.find(ContactDetail.class, "contact = ? and data like ? ", String.valueOf(contactId), "%" + data + "%");
        return contactDetailList.isEmpty() ? null : contactDetailList.get(0);
    }

    public static ContactDetail findByContactAndNativeId(Long contactId, Long nativeId) {
        List<ContactDetail> contactDetailList = ContactDetail.find(ContactDetail.class, "contact = ? and native_id = ? ", String.valueOf(contactId), String.valueOf(nativeId));
        return contactDetailList.isEmpty() ? null : contactDetailList.get(0);
    }

    public static List<Contact> findContactsListByNumber(String number, String phoneType) {
        // Unlike findByContactAndDataQuery, no wildcards are added, so the caller supplies any %
        // pattern.
        Select<ContactDetail> query = dataLikeQuery(number);
        if (phoneType != null)
            query.and(Condition.prop("type").eq(phoneType));
        List<ContactDetail> contactDetailList = query.list();
        // The HashSet drops contacts reached through more than one detail, using Contact.equals.
        // The resulting list has no defined order.
        Set<Contact> contactsSet = new HashSet<>();
        List<Contact> contactsList = new ArrayList<>();
        if (!contactDetailList.isEmpty()) {
            for (ContactDetail contactDetail : contactDetailList) {
                contactsSet.add(contactDetail.contact);
            }
            contactsList.addAll(contactsSet);
        }
        return contactsList;
    }

    private static Select<ContactDetail> contactIdQuery(String contactId) {
        return ContactDetail.propertyEqualsQuery("contact", contactId);
    }

    private static Select<ContactDetail> dataEqualsQuery(String data) {
        return ContactDetail.propertyEqualsQuery("data", data);
    }

    private static Select<ContactDetail> dataLikeQuery(String data) {
        return ContactDetail.propertyLikeQuery("data", data);
    }

    /**
     * Select-based helpers bypass the find override, so they add the user_id condition themselves.
     */
    private static Select<ContactDetail> propertyEqualsQuery(String propertyName, String value) {
        return Select.from(ContactDetail.class).where(Condition.prop(propertyName).eq(value)).and(Condition.prop("user_id").eq(Preferences.USER_ID.get()));
    }

    private static Select<ContactDetail> propertyLikeQuery(String propertyName, String value) {
        return Select.from(ContactDetail.class).where(Condition.prop(propertyName).like(value)).and(Condition.prop("user_id").eq(Preferences.USER_ID.get()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContactDetail that = (ContactDetail) o;
        // The owning Contact is compared with its own equals, which looks at native id, name and
        // comm user rather than the database id.
        return nativeId == that.nativeId &&
                isTalravik == that.isTalravik &&
                !(contact != null ? !contact.equals(that.contact) : that.contact != null) &&
                !(type != null ? !type.equals(that.type) : that.type != null) &&
                !(data != null ? !data.equals(that.data) : that.data != null) &&
                !(country != null ? !country.equals(that.country) : that.country != null);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal details hash alike.
        int result = contact != null ? contact.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (int) (nativeId ^ (nativeId >>> 32));
        result = 31 * result + (isTalravik ? 1 : 0);
        return result;
    }

    public static List<ContactDetail> findByContactIdAndType(Long contactId, String phoneType) {
        List<ContactDetail> contactDetailList = Collections.emptyList();
        // A null phoneType skips the flag filter and falls back to findByContactId, which returns
        // every detail of the contact.
        if (phoneType != null) {
            // Any non-null type other than TALRAVIK_TYPE selects details whose is_talravik is false.
            contactDetailList = ContactDetail.find(ContactDetail.class, "contact = ? and is_talravik = ? ", String.valueOf(contactId), TALRAVIK_TYPE.equals(phoneType) ? "1" : "0");
        } else
            contactDetailList = ContactDetail.findByContactId(contactId);
        return contactDetailList;
    }

    @Override
    public long save() {
        // userId is refreshed from preferences on every save, so the row belongs to the user
        // current at write time.
        userId = Integer.valueOf(Preferences.USER_ID.get());
        return super.save();
    }

    public static <T> List<T> find(Class<T> type, String whereClause,
                                   String... whereArgs) {
        // The arguments are copied into an array one longer, with the current user id last, to
        // match the appended " and user_id = ?". For example, ("contact = ?", "7") becomes
        // ("contact = ? and user_id = ?", "7", uid). Being static, this hides SugarRecord.find
        // rather than overriding it, so it applies only to calls made through ContactDetail or
        // from inside this class.
        String[] newArgs = Arrays.copyOf(whereArgs, whereArgs.length + 1);
        newArgs[whereArgs.length] = Preferences.USER_ID.get();
        return SugarRecord.find(type,whereClause + " and user_id = ?",newArgs);
    }


}
