/*
 * Shows the current user's messages in a list and reloads it from the local database on resume, on
 * a swipe, on a tap of the clear button and on bus events for a successful contact sync, an SMS
 * update or an in-app reload. updateLoader is the single reload path: it queries the messages,
 * posts the unread count and creates or updates the one adaptor. The floating menu opens a contact
 * search for an SMS or an in-app conversation. The search result comes back as an
 * ActivityResultEvent to mActivityResultSubscriber, which opens MessengerActivity for the picked
 * contact. That subscriber is registered in onCreateView and unregistered in onDestroyView and
 * before onConfigurationChanged rebuilds the view.
 */
package com.talravik.app.view.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.db.Message;
import com.talravik.app.events.ActivityResultEvent;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.events.InAppMessageEvent;
import com.talravik.app.events.SMSEvent;
import com.talravik.app.events.UnreadMessageEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.activity.ContactSearchActivity;
import com.talravik.app.view.activity.MessengerActivity;
import com.talravik.app.view.adaptor.MessageCursorRecycleViewAdaptor;
import com.talravik.app.view.view_holder.BaseViewHolder;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MessageFragment extends BaseFragment{


    /**
     * The two request codes tell the result subscriber which search started; it maps them to the
     * SMS or IN_APP type.
     */
    private static final int CONTACT_SEARCH_REQUEST_SMS = 55;
    private static final int CONTACT_SEARCH_REQUEST_INAPP = 14;

    @Bind(R.id.recyclerview) RecyclerView recyclerView;
    @Bind(R.id.swipe_to_refresh_layout) SwipeRefreshLayout swipeToRefreshLayout;
    @Bind(R.id.clear_messages) Button clearMessages;
    @Bind(R.id.fa_parent_menu)
    FloatingActionMenu faParentMenu;
    @Bind(R.id.fa_new_sms)
    FloatingActionButton fbAddSms;

    /**
     * Created on the first updateLoader call and then only updated, so the same adaptor survives
     * reloads and view rebuilds.
     */
    private MessageCursorRecycleViewAdaptor mAdaptor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_message_main, container, false);
        // The setup calls below read recyclerView, swipeToRefreshLayout and faParentMenu, so they
        // must come after this call.
        initializeFragment(mView);
        TalraVikApp.bus().register(mActivityResultSubscriber);
        setupSwipeToRefreshView(swipeToRefreshLayout);
        setupRecyclerView(recyclerView);
        // With texting disabled, the SMS button is removed and the menu offers only the in-app
        // action.
        if (TalraVikApp.isTextingDisabled()){
            faParentMenu.removeMenuButton(fbAddSms);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows messages that changed while another screen, such as the
        // messenger, was in front.
        updateLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing without animation means the menu is already collapsed when the fragment is shown
        // again.
        faParentMenu.close(false);
    }

    @Override
    public void onDestroyView(){
        TalraVikApp.bus().unregister(mActivityResultSubscriber);
        super.onDestroyView();
    }

    @Subscribe
    public void contactsUpdated(ContactsSyncEvent contactsSyncEvent){
        // Only a successful sync reloads; other statuses leave the list as it is.
        if(contactsSyncEvent.getStatus() == ContactsSyncEvent.SUCCESS){
            updateLoader();
        }
    }

    private void updateLoader(){
            // Fetches every Message row whose user_id equals the stored user id, as a list handed
            // to the adaptor.
            List<Message> message = Message.find(Message.class,
                    "user_id = ?", Preferences.USER_ID.get());

        // The unread count is posted on every reload, so badges elsewhere follow each refresh.
        TalraVikApp.bus().post(
                UnreadMessageEvent.createSmsType(
                        getActivity(),
                        Message.getUnreadCount()));

        if (mAdaptor == null) {
            mAdaptor = new MessageCursorRecycleViewAdaptor(getActivity(), message);
        } else {
            mAdaptor.update(message);
        }
        // Setting the adapter each time also attaches it to a recycler view created by a view
        // rebuild.
        recyclerView.setAdapter(mAdaptor);
        faParentMenu.close(false);
    }

    private void setupSwipeToRefreshView(final SwipeRefreshLayout strv){
        strv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateLoader();
                // The reload runs synchronously inside the callback, so the spinner can be stopped
                // right after it.
                strv.setRefreshing(false);
            }
        });
    }

    private void setupRecyclerView(final RecyclerView recyclerView){
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Registering lets a long press on a row call onCreateContextMenu below.
        registerForContextMenu(recyclerView);
    }


    // Rebuild the view hierarchy for the new configuration
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup viewGroup = (ViewGroup) getView();
        viewGroup.removeAllViewsInLayout();
        // onCreateView registers the result subscriber again, so it is unregistered first.
        TalraVikApp.bus().unregister(mActivityResultSubscriber);
        // Passing the fragment's own root as container inflates the new layout and rebinds the
        // fields to the new views; savedInstanceState is null because no state is restored.
        View view = onCreateView(getActivity().getLayoutInflater(),viewGroup,null);
        viewGroup.addView(view);
        // The new recycler view starts with no adapter; the kept adaptor is attached to it.
        recyclerView.setAdapter(mAdaptor);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The header shows the bound string of the holder the adaptor reports as current, which
        // should be the pressed row.
        BaseViewHolder vh = mAdaptor.getCurrentHolder();
        menu.setHeaderTitle(vh.mBoundString);

        getActivity().getMenuInflater().inflate(R.menu.contact_context_menu,menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item callbacks reach every fragment of the activity; returning false when this
        // one is not visible leaves the item to another fragment.
        if(!getUserVisibleHint())
            return false;

        switch (item.getItemId()){
            case R.id.contact_profile:
                mAdaptor.getCurrentHolder().startContactDetailActivity();
                break;
            case R.id.contact_call:

                break;
            case R.id.contact_sms:

                break;
            default:
                return super.onContextItemSelected(item);

        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds this fragment's items to the host's options menu after the items from the base
        // class.
        inflater.inflate(R.menu.menu_messages_fragment,menu);
    }

    @OnClick(R.id.fa_new_sms)
    public void addNewMessage() {
        Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
        intent.putExtra("start_messenger_extra", true);
        intent.putExtra("contact_type_extra", "phone");
        // Started from the activity, so the result reaches the activity with request code 55
        // unchanged and is handled here through an ActivityResultEvent on the bus.
        getActivity().startActivityForResult(intent, CONTACT_SEARCH_REQUEST_SMS);
        // Each start of a conversation is counted as a statistics event.
        StatisticsUtil.sendEvent("new_sms_msg");
    }

    @OnClick(R.id.fa_new_inapp)
    public void addNewTalraVikMessage() {
        Intent intent = new Intent(getActivity(), ContactSearchActivity.class);
        intent.putExtra("start_messenger_extra", true);
        intent.putExtra("contact_type_extra", "talravik");
        // Same flow as addNewMessage, but the contact type is talravik and the request code is 14,
        // which later yields type IN_APP.
        getActivity().startActivityForResult(intent, CONTACT_SEARCH_REQUEST_INAPP);
        StatisticsUtil.sendEvent("new_inapp_msg");
    }

    @OnClick(R.id.clear_messages)
    public void clearMessages() {
            // Only reloads the list from the database; nothing is deleted here.
            updateLoader();
    }

    // Opens the messenger for the contact picked in ContactSearchActivity
    private Object mActivityResultSubscriber = new Object()
    {
        // This is a separate object from the fragment, so it is registered and unregistered on its
        // own with the fragment's view: the picker's result arrives before the fragment resumes.
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            // Results for other request codes are ignored, so other screens' results pass through
            // untouched.
            if( requestCode == CONTACT_SEARCH_REQUEST_SMS ||
                    requestCode == CONTACT_SEARCH_REQUEST_INAPP) {

                Intent data = event.getData();
                // Without result data no contact id is available, so no messenger is opened.
                if (data != null) {
                    // An absent id_extra is read as 0.
                    Contact contact = Contact.findById(Contact.class, data.getLongExtra("id_extra", 0));
                    Intent intent = new Intent(getActivity(), MessengerActivity.class);
                    // A contact with no commUser is passed as an empty string rather than null.
                    intent.putExtra("comm_user", (contact.commUser != null ?
                            contact.commUser : ""));
                    intent.putExtra("contact_name", contact.name);
                    // For example, request code 55 gives SMS and 14 gives IN_APP.
                    intent.putExtra("type", (requestCode == CONTACT_SEARCH_REQUEST_SMS ?
                            "SMS" : "IN_APP"));
                    intent.putExtra("message_id", "0");
                    // The number chosen in the search is passed on unchanged as the native number.
                    intent.putExtra("native_number", data.getStringExtra("number_extra"));
                    startActivity(intent);
                }
            }
        }
    };

    @Subscribe
    public void handleSMSEvent(SMSEvent event){
        Log.d("UserMessage", "Got here on SMSEvent with status " + event.getStatus());
        // Only UPDATED reloads the list; every other status is logged above and then ignored.
        switch (event.getStatus()){
            case SMSEvent.UPDATED:
                updateLoader();
                break;
            default:
                break;
        }
    }



    @Subscribe
    public void handleInAppMessageEvent(InAppMessageEvent event){
        // Only RELOAD_MESSAGES reloads the list; other statuses are ignored.
        switch (event.getStatus()){
            case InAppMessageEvent.RELOAD_MESSAGES:
                updateLoader();
                break;
            default:
                break;
        }
    }
}
