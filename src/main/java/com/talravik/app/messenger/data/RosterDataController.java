/*
 * Acts as a lazily created singleton between callers and the roster provider. Its constructor
 * registers observers on both provider URIs. When the provider's delayed notification arrives, an
 * observer re-reads its table and pushes the fresh list or map to every registered listener of
 * that kind. Group membership is kept as a comma-terminated id string in the groups table, and is
 * changed by reading the current set, editing it in memory and writing the whole string back.
 * Person-contact saves, removals and presence changes go to Message records looked up by commUser,
 * not to the roster table.
 */
package com.talravik.app.messenger.data;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.talravik.app.TalraVikApp;
import com.talravik.app.db.Message;
import com.talravik.app.messenger.contact.GroupContact;
import com.talravik.app.messenger.contact.GroupParticipant;
import com.talravik.app.messenger.contact.PersonContact;
import com.talravik.app.messenger.service.status.StatusMode;
import com.talravik.app.messenger.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.packet.Presence;

public class RosterDataController {
    private static final String TAG = RosterDataController.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile RosterDataController instance;

    // copy-on-write: a listener may leave, or another thread register, while the set is iterated
    private Set<RosterDataListener> listeners = new CopyOnWriteArraySet<RosterDataListener>();
    private Set<GroupDataListener> groupsListeners = new CopyOnWriteArraySet<GroupDataListener>();
    /**
     * Cached roster, replaced wholesale by RosterObserver; the same list object is handed to
     * callers and listeners.
     */
    private List<PersonContact> chatEntries = new ArrayList<PersonContact>();
    /**
     * Last group map pushed to listeners; its iteration order is the provider's query order, by
     * alias.
     */
    private Map<String, GroupContact> groupsData = new LinkedHashMap<String, GroupContact>();

    /**
     * Column order here does not matter, since doGetChatContacts looks each index up by name.
     */
    private static final String[] ROSTER_QUERY = new String[]{
            RosterContentProvider.RosterConstants._ID,
            RosterContentProvider.RosterConstants.ITEM_JID,
            RosterContentProvider.RosterConstants.ITEM_ALIAS,
            RosterContentProvider.RosterConstants.ITEM_STATUS_MODE,
            RosterContentProvider.RosterConstants.ITEM_STATUS_MESSAGE,
            RosterContentProvider.RosterConstants.ITEM_LAST_SEEN
    };
    private static final String[] GROUPS_SIMPLE_QUERY = new String[]{
            RosterContentProvider.RosterConstants.GROUP_PARTICIPANTS
    };

    /**
     * Each observer builds a Handler on the current thread's Looper, so the first getInstance call
     * must come from a thread that has one, or the Handler constructor throws. onChange is later
     * delivered on that thread. Passing true also reports changes to URIs below each table path.
     */
    private RosterDataController() {
        TalraVikApp.context().getContentResolver().registerContentObserver(RosterContentProvider.ROSTER_URI, true, new RosterObserver());
        TalraVikApp.context().getContentResolver().registerContentObserver(RosterContentProvider.GROUPS_URI, true, new GroupObserver());
    }

    /**
     * The unsynchronized read serves every call after the first, and the second check inside the
     * lock stops two racing first calls from both constructing an instance.
     */
    public static RosterDataController getInstance() {
        if (instance == null) {
            synchronized (RosterDataController.class) {
                if (instance == null) {
                    instance = new RosterDataController();
                }
            }
        }
        return instance;
    }

    public void registerRosterDataListener(RosterDataListener rosterDataListener) {
        synchronized (listeners) {
            listeners.add(rosterDataListener);
        }
    }

    public void unregisterRosterDataListener(RosterDataListener rosterDataListener) {
        synchronized (listeners) {
            listeners.remove(rosterDataListener);
        }
    }

    public void registerGroupDataListener(GroupDataListener groupDataListener) {
        synchronized (listeners) {
            groupsListeners.add(groupDataListener);
        }
    }

    public void unregisterGroupDataListener(GroupDataListener groupDataListener) {
        synchronized (listeners) {
            groupsListeners.remove(groupDataListener);
        }
    }

    /**
     * Reloads from the provider only when the cache is empty, so with an empty roster every call
     * queries again; otherwise it returns the cached list itself, not a copy.
     */
    public List<PersonContact> getChatContacts() {
        if (chatEntries == null || chatEntries.isEmpty()) {
            chatEntries = doGetChatContacts();
        }
        return chatEntries;
    }

    /**
     * Returns the existing Message for this commUser unchanged, name included. Only when none
     * exists does it create and save a new IN_APP record with its count incremented once.
     */
    public Message saveContact(String name, String
            id ) {
        Logger.v(TAG, "saveContact :: user = " + id);
        Message message = Message.findByCommUser(id);
        if(message == null) {
            message = new Message();
            message.commUser = id;
            message.name = name;
            message.type = Message.IN_APP;
            message.incrementCount();
            message.save();
        }
        return message;

    }

    /**
     * Does nothing when no Message matches the id.
     */
    public void removeContact(String contactID) {
        Logger.v(TAG, "removeContact :: user = " + contactID);
        Message message = Message.findByCommUser(contactID);
        if(message != null)
        message.delete();
    }

    /**
     * Stores only the presence's status text on the matching Message and saves it; with no match,
     * the presence is never read.
     */
    public void updateRosterEntry(String contactID, String entryName, Presence presence) {
        Logger.v(TAG, "updateRosterEntry :: entry = " + contactID + "; with presence = " + presence);
        Message message = Message.findByCommUser(contactID);
        if(message != null) {
            message.presence = presence.getStatus();
            message.save();
        }
    }

    public void deleteContactRosterEntry(String id) {
        Logger.v(TAG, "deleteContactRosterEntry :: id = " + id);
        removeContact(id );
    }

    /**
     * GROUP_JID is unique with replace-on-conflict, so adding an existing group id replaces its
     * row and resets its participant list to empty.
     */
    public void addGroup(String name, String groupID) {
        Logger.v(TAG, "addGroup :: name = " + name + "; groupID = " + groupID);
        ContentValues values = new ContentValues();
        values.put(RosterContentProvider.RosterConstants.GROUP_JID, groupID);
        values.put(RosterContentProvider.RosterConstants.GROUP_ALIAS, name);
        values.put(RosterContentProvider.RosterConstants.GROUP_PARTICIPANTS, "");

        TalraVikApp.context().getContentResolver().insert(RosterContentProvider.GROUPS_URI, values);
    }

    public void removeGroup(String groupID) {
        Logger.v(TAG, "removeGroup :: groupID = " + groupID);
        TalraVikApp.context().getContentResolver().delete(RosterContentProvider.GROUPS_URI, RosterContentProvider.RosterConstants.GROUP_JID + " = ?", new String[]{groupID});
    }

    /**
     * Performs a read-modify-write of the participant string: for stored "a,b," adding "c" writes
     * "a,b,c,", and adding "a" again writes "a,b," unchanged because the set drops duplicates. If
     * no row has this group id, the update matches nothing and no row is created.
     */
    public void addContactToGroup(String userId, String groupID) {
        Logger.v(TAG, "addContactToGroup :: userId = " + userId + "; groupID = " + groupID);
        Set<String> participants = getGroupParticipants(groupID);
        participants.add(userId);
        ContentValues values = new ContentValues();
        values.put(RosterContentProvider.RosterConstants.GROUP_JID, groupID);
        // Rewrites GROUP_JID with its own value; only the participant column actually changes.
        values.put(RosterContentProvider.RosterConstants.GROUP_PARTICIPANTS, getStringFromSet(participants));
        TalraVikApp.context().getContentResolver().update(RosterContentProvider.GROUPS_URI, values, RosterContentProvider.RosterConstants.GROUP_JID + " = ?", new String[]{groupID});
    }

    public void removeContactFromGroup(String userId, String groupID) {
        Logger.v(TAG, "removeContactFromGroup :: userId = " + userId + "; groupID = " + groupID);
        // Removing an id that is not a member rewrites the same string; "a,b," minus "a" becomes
        // "b,".
        Set<String> participants = getGroupParticipants(groupID);
        participants.remove(userId);
        ContentValues values = new ContentValues();
        values.put(RosterContentProvider.RosterConstants.GROUP_JID, groupID);
        values.put(RosterContentProvider.RosterConstants.GROUP_PARTICIPANTS, getStringFromSet(participants));

        TalraVikApp.context().getContentResolver().update(RosterContentProvider.GROUPS_URI, values, RosterContentProvider.RosterConstants.GROUP_JID + " = ?", new String[]{groupID});
    }

    /**
     * Builds one GroupContact per row, keyed by group jid. Since getGroupEntries runs a full
     * roster query for each row, the cost grows with the number of groups times the roster size.
     */
    public Map<String, GroupContact> getGroups() {
        Map<String, GroupContact> groups = new LinkedHashMap<String, GroupContact>();

        final String[] PROJECTION = new String[]{
                RosterContentProvider.RosterConstants.GROUP_JID,
                RosterContentProvider.RosterConstants.GROUP_ALIAS,
                RosterContentProvider.RosterConstants.GROUP_PARTICIPANTS,
        };
        Cursor cursor = TalraVikApp.context().getContentResolver().query(RosterContentProvider.GROUPS_URI, PROJECTION, null, null, null);
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
            // absent, rather than returning -1.
            int groupJidIdx = cursor.getColumnIndexOrThrow(RosterContentProvider.RosterConstants.GROUP_JID);
            int groupNameIdx = cursor.getColumnIndexOrThrow(RosterContentProvider.RosterConstants.GROUP_ALIAS);
            int groupParticipantsIdx = cursor.getColumnIndexOrThrow(RosterContentProvider.RosterConstants.GROUP_PARTICIPANTS);

            while (cursor.moveToNext()) {
                String jid = cursor.getString(groupJidIdx);
                String name = cursor.getString(groupNameIdx);
                String participantsStr = cursor.getString(groupParticipantsIdx);
                GroupContact group = new GroupContact(jid, name, getGroupEntries(participantsStr));
                groups.put(jid, group);
            }
            cursor.close();
        }

        return groups;
    }

    /**
     * Builds a new list from the roster table on every call; callers manage the cache.
     */
    private List<PersonContact> doGetChatContacts() {
        Logger.v(TAG, "doGetChatContacts");
        List<PersonContact> list = new ArrayList<PersonContact>();
        Cursor cursor = TalraVikApp.context().getContentResolver().query(RosterContentProvider.ROSTER_URI, ROSTER_QUERY, null, null, RosterContentProvider.RosterConstants.ITEM_ALIAS);
        if (cursor != null) {
            int JIDIdx = cursor.getColumnIndex(RosterContentProvider.RosterConstants.ITEM_JID);
            int aliasIdx = cursor.getColumnIndex(RosterContentProvider.RosterConstants.ITEM_ALIAS);
            int statusModeIdx = cursor.getColumnIndex(RosterContentProvider.RosterConstants.ITEM_STATUS_MODE);
            int statusMessageIdx = cursor.getColumnIndex(RosterContentProvider.RosterConstants.ITEM_STATUS_MESSAGE);
            int lastSeenIdx = cursor.getColumnIndex(RosterContentProvider.RosterConstants.ITEM_LAST_SEEN);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String jid = cursor.getString(JIDIdx);
                String alias = cursor.getString(aliasIdx);
                String statusMessage = cursor.getString(statusMessageIdx);
                // The status column holds a StatusMode ordinal, so reordering StatusMode changes
                // the meaning of stored rows, and a value outside its range throws
                // ArrayIndexOutOfBoundsException.
                StatusMode statusMode = StatusMode.values()[cursor.getInt(statusModeIdx)];
                long lastSeen = cursor.getLong(lastSeenIdx);
                // A contact with a null or empty alias is shown under its jid.
                if (alias == null || alias.length() == 0) {
                    alias = jid;
                }
                list.add(new PersonContact(jid, alias, statusMode, statusMessage, lastSeen));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Merges the participant strings of every row with this group id into a mutable,
     * insertion-ordered set; the unique jid means at most one row matches. A missing group yields
     * an empty set.
     */
    private Set<String> getGroupParticipants(String groupId) {
        Cursor cursor = TalraVikApp.context().getContentResolver().query(RosterContentProvider.GROUPS_URI, GROUPS_SIMPLE_QUERY, RosterContentProvider.RosterConstants.GROUP_JID + " = ?", new String[]{groupId}, null);
        int groupParticipantsIdx = cursor.getColumnIndex(RosterContentProvider.RosterConstants.GROUP_PARTICIPANTS);
        Set<String> participants = new LinkedHashSet<String>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String participantsStr = cursor.getString(groupParticipantsIdx);
            participants.addAll(getStringSetFromString(participantsStr));
        }
        cursor.close();

        return participants;
    }

    /**
     * Keeps the stored order and drops ids absent from the roster: for "a,x,b," where only a and b
     * are contacts, the result holds participants a and b, named as in the roster.
     */
    private Set<GroupParticipant> getGroupEntries(String participantsStr) {
        List<PersonContact> globalEntries = doGetChatContacts();
        Set<GroupParticipant> groupEntries = new LinkedHashSet<GroupParticipant>();
        Set<String> groupEntriesStr = getStringSetFromString(participantsStr);
        for (String groupEntryId : groupEntriesStr) {
            for (PersonContact chatEntry : globalEntries) {
                if (chatEntry.getJID().equals(groupEntryId)) {
                    groupEntries.add(new GroupParticipant(chatEntry.getJID(), chatEntry.getName()));
                    break;
                }
            }
        }
        return groupEntries;
    }

    private static ContentValues getContentUpdateValuesForRosterEntry(String entryID, Presence presence) {
        ContentValues values = new ContentValues();

        values.put(RosterContentProvider.RosterConstants.ITEM_JID, entryID);
        values.put(RosterContentProvider.RosterConstants.ITEM_STATUS_MODE, getStatusInt(presence));
        if (presence.getType() == Presence.Type.error) {
            values.put(RosterContentProvider.RosterConstants.ITEM_STATUS_MESSAGE, presence.getError().toString());
        } else {
            values.put(RosterContentProvider.RosterConstants.ITEM_STATUS_MESSAGE, presence.getStatus());
        }
        values.put(RosterContentProvider.RosterConstants.ITEM_LAST_SEEN, System.currentTimeMillis());
        Logger.v(TAG, "getContentUpdateValuesForRosterEntry :: values = " + values);

        return values;
    }

    private static ContentValues getContentInsertValuesForRosterEntry(String entryID, String entryName, Presence presence) {
        ContentValues values = getContentUpdateValuesForRosterEntry(entryID, presence);

        values.put(RosterContentProvider.RosterConstants.ITEM_ALIAS, entryName);

        return values;
    }

    private static StatusMode getStatus(Presence presence) {
        StatusMode status;
        switch (presence.getType()) {
            case unsubscribed:
                status = StatusMode.unsubscribed;
                break;
            case available:
                status = StatusMode.fromString(presence.getMode().name());
                break;
            case subscribe:
            case subscribed:
                status = StatusMode.available;
                break;
            default:
                status = StatusMode.offline;
        }
        return status;
    }

    private static int getStatusInt(Presence presence) {
        return getStatus(presence).ordinal();
    }

    /**
     * Receives the controller's cached list itself, the same object getChatContacts returns.
     */
    public interface RosterDataListener {
        public void onRosterDataChanged(List<PersonContact> entries);
    }

    private class RosterObserver extends ContentObserver {
        public RosterObserver() {
            super(new Handler());
        }

        /**
         * Runs on the Looper thread captured in the constructor. It refreshes the cache before
         * notifying, so a listener calling getChatContacts sees the new data.
         */
        @Override
        public void onChange(boolean selfChange) {
            Logger.v(TAG, "RosterObserver :: onChange: " + selfChange);
            chatEntries = doGetChatContacts();
            for (PersonContact entry : chatEntries) {
                Logger.v(TAG, "RosterObserver :: entry: " + entry);
            }
            for (RosterDataListener listener : listeners) {
                listener.onRosterDataChanged(chatEntries);
            }
        }
    }

    public interface GroupDataListener {
        public void onGroupDataChanged(Map<String, GroupContact> groups);
    }

    private class GroupObserver extends ContentObserver {
        public GroupObserver() {
            super(new Handler());
        }

        /**
         * Replaces groupsData with a fresh map and hands that map to every group listener.
         */
        @Override
        public void onChange(boolean selfChange) {
            Logger.v(TAG, "GroupObserver :: onChange: " + selfChange);
            groupsData = getGroups();
            for (GroupDataListener listener : groupsListeners) {
                listener.onGroupDataChanged(groupsData);
            }
        }
    }

    // Participants are stored as a comma-terminated list of ids
    private String getStringFromSet(Set<String> participants) {
        // Builds the string in set iteration order: {a, b} gives "a,b," and an empty set gives an
        // empty string.
        StringBuilder result = new StringBuilder();
        for (String participant : participants) {
            result.append(participant).append(",");
        }

        return result.toString();
    }

    private Set<String> getStringSetFromString(String participants) {
        // String.split drops trailing empty strings and the loop skips empty ones, so "a,,b,"
        // gives {a, b}, an empty string gives an empty set, and repeated ids collapse to one.
        final String[] parts = participants.split(",");
        final Set<String> participantsSet = new LinkedHashSet<String>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (!TextUtils.isEmpty(part)) {
                participantsSet.add(part);
            }
        }

        return participantsSet;
    }
}
