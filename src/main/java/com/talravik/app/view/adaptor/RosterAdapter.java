/*
 * Backs a list of contacts drawn from the RosterDataController singleton, with all groups placed
 * before person contacts in one combined list. Initial snapshots are read when the fields
 * initialise, and the constructor registers for roster and group callbacks; each callback replaces
 * one source, rebuilds the combined list in the same order and refreshes the view. release()
 * unregisters both listeners. Rows show the name, and person rows also show their status text and,
 * for offline or extended-away contacts, a last-seen time.
 */
package com.talravik.app.view.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.messenger.contact.GroupContact;
import com.talravik.app.messenger.contact.MessengerContact;
import com.talravik.app.messenger.contact.PersonContact;
import com.talravik.app.messenger.data.RosterDataController;
import com.talravik.app.messenger.service.status.StatusMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RosterAdapter extends BaseAdapter implements RosterDataController.RosterDataListener, RosterDataController.GroupDataListener{
    private LayoutInflater layoutInflater;
    private List<MessengerContact> rosters = new ArrayList<>();
    /**
     * Initialised before the constructor body runs, so the constructor can copy both sources
     * straight into rosters.
     */
    private Collection<GroupContact> groups = RosterDataController.getInstance().getGroups().values();
    private List<PersonContact> participantEntries = RosterDataController.getInstance().getChatContacts();

    public RosterAdapter(Context context) {
        // Groups are added before people, so positions 0 to groups.size()-1 are always groups.
        rosters.addAll(groups);
        rosters.addAll(participantEntries);
        layoutInflater = LayoutInflater.from(context);
        RosterDataController.getInstance().registerRosterDataListener(this);
        RosterDataController.getInstance().registerGroupDataListener(this);
    }

    @Override
    public int getCount() {
        return rosters.size();
    }

    @Override
    public MessengerContact getItem(int position) {
        return rosters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Inflates and caches view lookups only for new rows; recycled rows reuse the Holder
        // stored in the tag.
        if (convertView == null) {
            holder = new Holder();
            // Inflating with a null parent means the row root's layout_ attributes are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.roster_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.roster_name);
            holder.availability = (TextView) convertView.findViewById(R.id.roster_availability);
            holder.lastSeen = (TextView) convertView.findViewById(R.id.roster_last_seen);
            holder.userLogo = (ImageView) convertView.findViewById(R.id.roster_icon);
            holder.removeBtn = (ImageView)convertView.findViewById(R.id.remove_roster_entry);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final MessengerContact rosterEntry = getItem(position);
        holder.name.setText(rosterEntry.getName());
        if (rosterEntry.isGroup()) {
            rosterEntry.asGroup();
            // Group rows hide both status fields, which a recycled person row may have left
            // visible.
            holder.availability.setVisibility(View.GONE);
            holder.lastSeen.setVisibility(View.GONE);
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            final PersonContact entry = rosterEntry.asPerson();
            final StatusMode mode = entry.getMode();
            holder.availability.setVisibility(View.VISIBLE);
            holder.availability.setText(mode.getTextId());
            // Reset to hidden first because a recycled view may still show the previous row's
            // last-seen text.
            holder.lastSeen.setVisibility(View.GONE);
            // Shown only when the mode is offline or xa and the timestamp is positive; a value of
            // 0 means no last-seen time is shown.
            if ((StatusMode.offline == mode || StatusMode.xa == mode) && entry.getLastSeen() > 0) {
                holder.lastSeen.setVisibility(View.VISIBLE);
                holder.lastSeen.setText("Last seen: " + getDateString(entry.getLastSeen()));
            }
            holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        return convertView;
    }

    public void release() {
        RosterDataController.getInstance().unregisterRosterDataListener(this);
        RosterDataController.getInstance().unregisterGroupDataListener(this);
    }

    private class Holder {
        private TextView name;
        private TextView availability;
        public TextView lastSeen;
        private ImageView userLogo;
        private ImageView removeBtn;
    }

    @Override
    public void onRosterDataChanged(List<PersonContact> rosterEntries) {
        // Keeps the current groups and swaps in the new people list, preserving the
        // groups-then-people order.
        rosters.clear();
        this.participantEntries = rosterEntries;
        rosters.addAll(groups);
        rosters.addAll(participantEntries);
        notifyDataSetChanged();
    }

    @Override
    public void onGroupDataChanged(Map<String,GroupContact> groupsData) {
        // Mirrors onRosterDataChanged but replaces the groups with the map's values and keeps the
        // current people list.
        rosters.clear();
        this.groups = groupsData.values();
        rosters.addAll(groups);
        rosters.addAll(participantEntries);
        notifyDataSetChanged();
    }

    private String getDateString(long milliSeconds) {
        // A formatter is built per call; the pattern gives 24-hour time followed by two-digit day,
        // month and year, separated by dashes.
        SimpleDateFormat dateFormater = new SimpleDateFormat("HH:mm:ss dd-MM-yy");
        Date date = new Date(milliSeconds);
        return dateFormater.format(date);
    }
}
