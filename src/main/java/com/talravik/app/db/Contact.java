package com.talravik.app.db;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.AsciiUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Contact rows are scoped to the logged user. Every helper query adds a user_id condition, and
 * save stamps userId.
 */
public class Contact extends SugarRecord implements Comparable<Contact> {

    public String name;
    public String pattern;
    public long nativeContactId;
    public String picture;
    public ContactDetail lastCallDetail;
    public int userId;
    public String commUser;

    public boolean isRobot = false;

    @Ignore
    public List<ContactDetail> contactDetailList = new ArrayList<>();

    /**
     * Reuses the current user's row with this native id, or builds a new one. Name and dial pad
     * pattern are refreshed either way, and nothing is saved here.
     */
    public static Contact createOrUpdate(long nativeContactId, String name) {
        Contact nativeContact = findContactByNativeContactId(nativeContactId);
        if (nativeContact == null) {
            nativeContact = new Contact();
            nativeContact.nativeContactId = nativeContactId;
        }
        nativeContact.name = name;
        nativeContact.pattern = nativeContact.getDialPadPattern();
        return nativeContact;
    }

    /**
     * A null phoneType matches on name only. TALRAVIK_TYPE also requires a comm user. Any other
     * value joins to contact details and keeps contacts with a non-Talravik detail.
     */
    public static List<Contact> findByNameOrdered(String name, String phoneType) {
        Select<Contact> query = contactQuery(name).orderBy("name ASC");
        if (phoneType != null)
            if (phoneType.equals(ContactDetail.TALRAVIK_TYPE))
                query.and(Condition.prop("comm_user").isNotNull());
            else
                return new ArrayList<>(new LinkedHashSet<>(Contact.findWithQuery(Contact.class,
                        "select c.* from contact c, contact_detail cd where c.id=cd.contact and cd.is_talravik = 0 and name like ? and c.user_id = ? order by name asc",
                        name, Preferences.USER_ID.get())));
        return query.list();
    }

    public static Contact findByCommUser(String commUser) {
        return comUserQuery(commUser).first();
    }

    public static Contact findContactByNumber(String number) {
        return ContactDetail.findContactByNumber(number);
    }

    public static Contact findContactByNativeContactId(Long nativeContactId) {
        return propertyEqualsQuery("native_contact_id", String.valueOf(nativeContactId)).first();
    }

    /**
     * The Talravik type keeps contacts with a comm user. Any other non-null type keeps contacts
     * without one.
     */
    public static List<Contact> findByDialPadPattern(String nameWithSpecialChars, String phoneType) {
        Select<Contact> query = propertyLikeQuery("pattern", nameWithSpecialChars);
        if (phoneType != null)
            if (ContactDetail.TALRAVIK_TYPE.equals(phoneType))
                query.and(Condition.prop("comm_user").isNotNull());
            else
                query.and(Condition.prop("comm_user").isNull());

        return query.list();
    }

    /**
     * Gives us knowledge with whom we are using Talravik this contact, if it is null
     * it means that this contact is not using this app for the logged user
     */
    public boolean isTalravik() {
        return commUser != null;
    }

    /**
     * checks weather this contact has exactly one number
     */
    public boolean hasExactlyOneNumber(String phoneType) {
        List<String> allNumbers = getAllNumbers(phoneType);
        return allNumbers.size() == 1;

    }

    /**
     * Finds the first contact detail that matches the query, falling back to the default number
     */
    public String getBestMatchedNumber(String query) {
        // Substring match against this contact's detail data, with the default number as the
        // fallback.
        ContactDetail contactDetailMatch = ContactDetail.findByContactAndDataQuery(getId(), query);
        return contactDetailMatch != null ? contactDetailMatch.data : getDefaultNumber();
    }

    /**
     * finds all the valid data from the related contacts details
     */
    public List<String> getAllNumbers(String phoneType) {
        List<String> list = new ArrayList<>();
        // A null phoneType returns every detail of the contact. Details with null data are
        // skipped, so the list may be shorter than the detail count.
        List<ContactDetail> contactDetailList = ContactDetail.findByContactIdAndType(getId(), phoneType);
        if (!contactDetailList.isEmpty()) {
            for (ContactDetail contactDetail : contactDetailList) {
                if (contactDetail.data != null) {
                    list.add(contactDetail.data);
                }
            }
        }
        return list;
    }

    public List<ContactDetail> getTalravikNumberDetails() {
        return ContactDetail.findContactTalravikDetail(getId());
    }

    public List<ContactDetail> getNativeNumberDetails() {
        return ContactDetail.findContactNativeDetail(getId());
    }

    /**
     * finds the first entry on the related contact detail list
     */
    public ContactDetail getDefaultDetail() {
        // "Default" is simply the first row the query returns. Returns null when the contact has
        // no details.
        List<ContactDetail> contactDetailList = ContactDetail.findByContactId(getId());
        return contactDetailList.isEmpty() ? null : contactDetailList.get(0);
    }

    public String getDefaultNumber() {
        ContactDetail contactDetail = getDefaultDetail();
        // Never returns null. A missing detail or missing data yields the placeholder text.
        return contactDetail != null && contactDetail.data != null ? contactDetail.data : "No default number";
    }

    /**
     * Non-ASCII letters are converted before the dial pad mapping, so accented names map like
     * their plain forms. A null name gives an empty pattern.
     */
    public String getDialPadPattern() {
        String pattern = "";
        if (name != null) {
            pattern = AsciiUtil.convertNonAscii(name);
            pattern = AsciiUtil.convertDialpadPattern(pattern);
        }
        return pattern;
    }

    @Override
    public long save() {
        userId = Integer.valueOf(Preferences.USER_ID.get());
        return super.save();
    }

    private static Select<Contact> contactQuery(String name) {
        return Contact.propertyLikeQuery("name", name);
    }

    private static Select<Contact> comUserQuery(String commUser) {
        return Contact.propertyEqualsQuery("comm_user", commUser);
    }

    private static Select<Contact> propertyEqualsQuery(String propertyName, String value) {
        return Select.from(Contact.class).where(Condition.prop(propertyName).eq(value)).and(Condition.prop("user_id").eq(Preferences.USER_ID.get()));
    }

    private static Select<Contact> propertyLikeQuery(String propertyName, String value) {
        return Select.from(Contact.class).where(Condition.prop(propertyName).like(value)).and(Condition.prop("user_id").eq(Preferences.USER_ID.get()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        // Equality uses native id, name and comm user, not the database id. hashCode uses the same
        // three fields, which HashSet deduplication in ContactDetail relies on.
        return nativeContactId == contact.nativeContactId && !(name != null ? !name.equals(contact.name) : contact.name != null) && !(commUser != null ? !commUser.equals(contact.commUser) : contact.commUser != null);

    }

    @Override
    public int hashCode() {
        int result = (int) (nativeContactId ^ (nativeContactId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (commUser != null ? commUser.hashCode() : 0);
        return result;
    }

    /**
     * @return a negative value if alphabetically this contact comes before anotherContact, 0 if the names are equal, a positive value otherwise
     */
    @Override
    public int compareTo(Contact anotherContact) {
        // Plain String ordering, so it is case-sensitive: "Zoe" sorts before "adam". Both names
        // must be non-null.
        return name.compareTo(anotherContact.name);
    }
}
