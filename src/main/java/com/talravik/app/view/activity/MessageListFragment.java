/*
 * Shows the stored messages in a list and starts new conversations. The list is loaded from every
 * Message row when the view is built and again on each resume, reusing one adapter. The
 * new-message button opens a contact search through the host activity with request code 2401. A
 * bus subscriber, registered only between onResume and onPause, turns an ActivityResultEvent
 * carrying that code into an intent for MessengerActivity. A photo path sends or deletes a
 * numbered PNG on the camera result, and nested dialog fragments collect names for participants
 * and groups or list the members of a group taken from RosterDataController.
 */
package com.talravik.app.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.db.Message;
import com.talravik.app.events.ActivityResultEvent;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.messenger.contact.GroupContact;
import com.talravik.app.messenger.contact.GroupParticipant;
import com.talravik.app.messenger.contact.MessengerContact;
import com.talravik.app.messenger.contact.PersonContact;
import com.talravik.app.messenger.data.RosterDataController;
import com.talravik.app.view.adaptor.MessageCursorRecycleViewAdaptor;
import com.talravik.app.view.adaptor.RosterAdapter;
import com.talravik.app.view.chatmessageview.adapter.ChatMessageAdapter;
import com.talravik.app.view.fragment.BaseFragment;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class MessageListFragment extends BaseFragment {

    private static final String TAG = MessageListFragment.class.getSimpleName();

    /**
     * Key of the group id in the participant dialogs' arguments, which only their newInstance
     * sets, so a recreated dialog keeps it.
     */
    private static final String GROUP_ID = "group_id";

    /**
     * Id of intent which we pass to activity to get username.
     */
    public static final String INTENT_EXTRA_USERNAME = "param_username";

    /**
     * Filled by the generated view binder from R.id.recyclerview and cleared by its unbind; it is
     * package-private so that binder can assign it.
     */
    @Bind(R.id.recyclerview)
    RecyclerView recyclerView;
    /**
     * Built on the first updateLoader call and afterwards only given new rows, so one adapter
     * instance is kept across view rebuilds and resumes.
     */
    private MessageCursorRecycleViewAdaptor mAdaptor;
    private RosterAdapter rosterAdapter;
    private ChatMessageAdapter chatMessageAdapter;
    /**
     * Receives photo and text sends; onActivityResult and doSendMessage dereference it directly,
     * so a send needs it to be set first.
     */
    private MessengerContact selectedEntry;
    /**
     * Request code that onActivityResult matches for the camera result.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * File the capture writes into; it is sent on RESULT_OK and deleted on RESULT_CANCELED.
     */
    private File currentPhotoFile;
    /**
     * Computed once, when the class loads, from the external storage root, and it ends in a
     * separator; createImageFile makes the folder on demand.
     */
    public static final String ROOT_PHOTO_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator +
            "TalraVik" + File.separator + "Messenger" + File.separator;
    /**
     * Assigned only by setUpActionModeCallback.
     */
    private ActionMode.Callback callback;

    /**
     * Sent with the contact search launch and compared by the bus subscriber, so both ends use
     * this one value.
     */
    private static final int CONTACT_SEARCH_REQUEST_CODE = 2401;

    private Object mActivityResultSubscriber = new Object(){
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            // Events with any other request code are ignored, and so is a matching event whose
            // data intent is null.
            if(event.getRequestCode() == CONTACT_SEARCH_REQUEST_CODE) {
                Intent data = event.getData();
                if(data != null) {
                    // The contact is looked up by the id extra, with 0 when the extra is missing.
                    // Its fields are read right after, so the row has to exist.
                    Contact contact = Contact.findById(Contact.class, data.getLongExtra("id_extra", 0));

                    Intent nextScr = new Intent(getActivity(), MessengerActivity.class);
                    // A null commUser is sent as an empty string, so this extra is always a
                    // non-null String.
                    nextScr.putExtra("comm_user", contact.commUser == null ? "" : contact.commUser);
                    nextScr.putExtra("contact_name", contact.name);
                    // Type and message id are fixed values; only the native number comes from the
                    // search result.
                    nextScr.putExtra("type", "SMS");
                    nextScr.putExtra("message_id", "0");
                    nextScr.putExtra("native_number", data.getStringExtra("number_extra"));

                    startActivity(nextScr);
                }
            }
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Menu participation is requested on every view creation, but onCreateOptionsMenu adds no
        // items of its own.
        setHasOptionsMenu(true);

        View mView = inflater.inflate(R.layout.fragment_message_list, container, false);
        // recyclerView is used right after this call, so it has to be assigned by then.
        initializeFragment(mView);
        // The roster adapter is created only when none exists: on the first view, or after
        // onDestroy has dropped it.
        if (rosterAdapter == null) {
            rosterAdapter = new RosterAdapter(getActivity());
        }

        setupRecyclerView(recyclerView);

        // This fills the list now, and onResume calls updateLoader again, so a fresh start queries
        // the messages twice.
        updateLoader();

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * rosterAdapter is created by the first onCreateView and kept across view rebuilds. It is
     * released and dropped here, before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        rosterAdapter.release();
        rosterAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the photo request is handled. Other codes, and result codes other than OK or
        // CANCELED, do nothing.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            try {
                // The file is sent as its file-scheme URI string with an empty second argument. On
                // RemoteException the error is logged and the file is kept on disk.
                selectedEntry.sendFile(Uri.fromFile(currentPhotoFile).toString(), "");
            } catch (RemoteException e) {
                Log.e(TAG, "onActivityResult :: error while sending file", e);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled capture removes the empty file left by createImageFile.
            deleteImageFile();
        }

    }

    /**
     * Queries every Message row, since the where-clause "1 = 1" is always true. It then builds the
     * adapter or hands the existing one the new rows, and attaches it to the current RecyclerView,
     * which may be a new view after a rebuild.
     */
    private void updateLoader() {

        if (mAdaptor == null) {
            mAdaptor = new MessageCursorRecycleViewAdaptor(getActivity(), Message.find(Message.class, "1 = 1"));
        } else {
            mAdaptor.update(Message.find(Message.class, "1 = 1"));
        }
        recyclerView.setAdapter(mAdaptor);
    }

    /**
     * Pulling to refresh posts a ContactsSyncEvent on the app bus and hides the spinner at once,
     * without waiting for the sync to end.
     */
    private void setupSwipeToRefreshView(final SwipeRefreshLayout strv) {
        strv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TalraVikApp.bus().post(new ContactsSyncEvent(getActivity()));
                strv.setRefreshing(false);
            }
        });
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // A LinearLayoutManager lays the rows out as a vertical list by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // We have set up a context menu for the RecyclerView so that
        // if the user long clicks on a chat, we can delete, hide etc.
        registerForContextMenu(recyclerView);
    }

    /**
     * Builds a contextual action bar callback whose menu holds one delete item; clicking that item
     * only ends the mode.
     */
    private void setUpActionModeCallback() {
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.delete_menu, menu);
                // The delete icon is a Material icon-font glyph, drawn white at action bar size.
                menu.findItem(R.id.action_delete)
                        .setIcon(new IconDrawable(getActivity(), MaterialIcons.md_delete).
                                colorRes(R.color.md_white_1000).actionBarSize());
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Ending the action mode is the only effect of delete; no row is removed
                        // here.
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
    }

    /**
     * Creates the directory if it is missing, then creates an empty file. A cancelled capture
     * therefore leaves a file behind, which deleteImageFile removes.
     */
    private File createImageFile() throws IOException {
        File storageDir = new File(ROOT_PHOTO_DIRECTORY);

        if(!storageDir.exists()){
            // mkdirs also creates any missing parent folders, for example both TalraVik and
            // Messenger.
            storageDir.mkdirs();
        }

        // Names follow the stored counter, so the third call ever gives _3.png.
        String imageFileName = getNextFileName() + ".png";

        File image = new File(storageDir, imageFileName);
        // createNewFile returns false without an error if the name already exists, and that
        // existing file is returned.
        image.createNewFile();

        return image;
    }

    /**
     * Deletes only when a capture file has been set; the result of delete is not looked at.
     */
    private void deleteImageFile(){
        if(currentPhotoFile != null){
            currentPhotoFile.delete();
        }
    }

    /**
     * Reads, increments and stores a counter in the app's default preferences, so names keep
     * rising across restarts. apply writes to disk asynchronously but updates the in-memory value
     * at once, so the next call sees the new count. Example: a stored 4 becomes 5 and the method
     * returns "_5".
     */
    private String getNextFileName(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());

        final String idCounterKey = "TalraVikPhotoNameIndex";
        // Starts from 0 when the key has never been written, so the first name is "_1".
        int counter = prefs.getInt(idCounterKey, 0);

        SharedPreferences.Editor editor = prefs.edit();
        counter++;
        editor.putInt(idCounterKey, counter).apply();

        return "_" + String.valueOf(counter);
    }

    /**
     * Sends text to selectedEntry; a RemoteException is logged and the message is dropped.
     */
    private void doSendMessage(String message){
        try {
            selectedEntry.sendMessage(message);
        } catch (RemoteException e) {
            Log.e(TAG, "doSendMessage :: error while sending message", e);
        }
    }

    private void doAddParticipant(String name, String id){

    }

    private void doAddGroup(String id){

    }

    /**
     * Asks for a person's name and identifier and, on Add, passes both strings to the fragment
     * given to newInstance.
     */
    public static class ParticipantAddingDialog extends DialogFragment {

        /**
         * Static, so every instance, including one the framework recreates, uses the fragment from
         * the most recent newInstance call.
         */
        private static MessageListFragment messageListFragment;

        public static ParticipantAddingDialog newInstance(MessageListFragment messageListFragment){

            ParticipantAddingDialog.messageListFragment = messageListFragment;

            return new ParticipantAddingDialog();
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The form is built in code: two text fields stacked vertically, with no layout file.
            LinearLayout dialogContent = new LinearLayout(getActivity());
            dialogContent.setOrientation(LinearLayout.VERTICAL);

            final EditText nameInput = new EditText(getActivity());
            nameInput.setHint("Name");
            dialogContent.addView(nameInput);

            final EditText idInput = new EditText(getActivity());
            idInput.setHint("Identifier");
            dialogContent.addView(idInput);

            return new AlertDialog.Builder(getActivity())
                    .setTitle("Enter name and ID of person")
                    .setView(dialogContent)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The values are passed exactly as typed, empty strings included.
                            messageListFragment.doAddParticipant(nameInput.getText().toString(), idInput.getText().toString());
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create();
        }
    }

    /**
     * Works like ParticipantAddingDialog but with one name field; Add passes the typed name to
     * doAddGroup.
     */
    public static class GroupAddingDialog extends DialogFragment {

        /**
         * One shared reference, replaced on each newInstance call.
         */
        private static MessageListFragment messageListFragment;

        public static GroupAddingDialog newInstance(MessageListFragment messageListFragment){

            GroupAddingDialog.messageListFragment = messageListFragment;

            return new GroupAddingDialog();
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LinearLayout dialogContent = new LinearLayout(getActivity());
            dialogContent.setOrientation(LinearLayout.VERTICAL);

            final EditText nameInput = new EditText(getActivity());
            nameInput.setHint("Name");
            dialogContent.addView(nameInput);


            return new AlertDialog.Builder(getActivity())
                    .setTitle("Enter name of the group")
                    .setView(dialogContent)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            messageListFragment.doAddGroup(nameInput.getText().toString());
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create();
        }
    }

    /**
     * Lists the chat contacts that are neither participants of the group nor group entries
     * themselves. Tapping a name only hides it, and Ok closes the dialog.
     */
    public static class AddParticipantToGroupDialog extends DialogFragment {

        public static AddParticipantToGroupDialog newInstance(String groupId){

            AddParticipantToGroupDialog dialog = new AddParticipantToGroupDialog();

            Bundle args = new Bundle();
            args.putString(GROUP_ID, groupId);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LinearLayout dialogContent = new LinearLayout(getActivity());
            dialogContent.setOrientation(LinearLayout.VERTICAL);

                // Both collections are read from the RosterDataController singleton when the
                // dialog is built, so later roster changes show only after it is built again.
                List<PersonContact> entryList = RosterDataController.getInstance().getChatContacts();
                Map<String, GroupContact> groups = RosterDataController.getInstance().getGroups();

                // The group is looked up by its id. groupHasEntry then walks its participants.
                GroupContact group = groups.get(getArguments().getString(GROUP_ID));

                for (final PersonContact entry : entryList){

                    // A contact is listed only if it is not a participant and its JID is not a key
                    // of the groups map. Example: with participants a and b and contacts a and c,
                    // only c is shown.
                    if (!groupHasEntry(entry, group) && !groups.containsKey(entry.getJID())) {

                        TextView view = new TextView(getActivity());
                        view.setTextSize(20);
                        view.setPadding(5, 5, 5, 5);

                        view.setText(entry.getName());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Hiding the row is the whole effect; membership is not changed.
                                v.setVisibility(View.GONE);
                            }
                        });
                        dialogContent.addView(view);
                    }
                }


            // Ok has no listener, so it only dismisses the dialog.
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Add participants to group")
                    .setView(dialogContent)
                    .setPositiveButton("Ok", null)
                    .create();
        }

        /**
         * Compares JIDs with equals while walking the participant list and stops at the first
         * match; a group with no participants gives false.
         */
        private boolean groupHasEntry(PersonContact entry, GroupContact group){

            boolean output = false;

            for (GroupParticipant participant : group.getParticipants()) {
                if (participant.getJid().equals(entry.getJID())){
                    output = true;
                    break;
                }
            }

            return output;
        }
    }

    /**
     * Lists every participant of the group by alias; as in the adding dialog, tapping a name only
     * hides it.
     */
    public static class RemoveParticipantFromGroupDialog extends DialogFragment {

        /**
         * The argument is kept in the dialog's arguments, so a recreated dialog keeps it, and is
         * used as a key into the groups map.
         */
        public static RemoveParticipantFromGroupDialog newInstance(String groupId){

            RemoveParticipantFromGroupDialog participantRemovingDialog = new RemoveParticipantFromGroupDialog();

            Bundle args = new Bundle();
            args.putString(GROUP_ID, groupId);
            participantRemovingDialog.setArguments(args);

            return participantRemovingDialog;
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LinearLayout dialogContent = new LinearLayout(getActivity());
            dialogContent.setOrientation(LinearLayout.VERTICAL);

            Map<String, GroupContact> groups = RosterDataController.getInstance().getGroups();
                // The group has to be present in the map, because its participants are read right
                // away.
                GroupContact group = groups.get(getArguments().getString(GROUP_ID));

                for (GroupParticipant item : group.getParticipants()){

                    TextView view = new TextView(getActivity());
                    view.setTextSize(20);
                    view.setPadding(5, 5, 5, 5);

                    view.setText(item.getAlias());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                        }
                    });
                    dialogContent.addView(view);

            }

            return new AlertDialog.Builder(getActivity())
                    .setTitle("Remove participants from group")
                    .setView(dialogContent)
                    .setPositiveButton("Ok", null)
                    .create();
        }
    }

    /**
     * Bound to the new-message button by the view binder. The search is started through the host
     * activity, so its result goes to the activity and not to this fragment's onActivityResult;
     * the bus subscriber is what handles it here.
     */
    @OnClick(R.id.fa_new_message)
    public void addNewMessage(){
        Intent iLaunch = new Intent(getActivity(), ContactSearchActivity.class);
        iLaunch.putExtra("start_messenger_extra", true);
        getActivity().startActivityForResult(iLaunch, CONTACT_SEARCH_REQUEST_CODE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause; the subscriber is active only between the two.
        TalraVikApp.bus().register(mActivityResultSubscriber);
        // Reloading on each resume picks up messages stored while the fragment was in the
        // background.
        updateLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause keeps the subscriber from starting MessengerActivity while the
        // fragment is not in the foreground.
        TalraVikApp.bus().unregister(mActivityResultSubscriber);
    }
}
