/*
 * Shows the device contact list in a RecyclerView with a fast scroller, pull-to-refresh, an
 * add-contact button and, when built with the flag, an inline search box. onCreateView loads every
 * contact once. Later lists come back as ContactSearchEvents posted on the app bus and tagged with
 * this fragment's hashCode, and updateAdaptor pushes them into one reused adaptor. Pull-to-refresh
 * and a confirmed add-contact result both post a ContactsSyncEvent, and on success the current
 * query is searched again. Activity results reach this fragment through an anonymous bus
 * subscriber that onCreateView registers and that is unregistered before each re-run of it.
 */
package com.talravik.app.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.events.ActivityResultEvent;
import com.talravik.app.events.ContactSearchEvent;
import com.talravik.app.events.ContactsSyncEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.view.adaptor.ContactCursorRecycleViewAdaptor;
import com.talravik.app.view.util.FastScroller;
import com.talravik.app.view.view_holder.BaseViewHolder;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends BaseFragment {

    /**
     * Request code for the contacts insert screen; both onActivityResult and the bus subscriber
     * match on it.
     */
    private final static int ADD_CONTACT_REQUEST_CODE = 999;
    /**
     * Argument key holding the embedded-search-bar flag, set by newInstance(boolean) and read in
     * onCreate.
     */
    private final static String SEARCH_BAR_EXTRA = "search_bar_extra";
    @Bind(R.id.recyclerview) RecyclerView recyclerView;
    @Bind(R.id.fast_scroller) FastScroller fastScroller;
    @Bind(R.id.swipe_to_refresh_layout) SwipeRefreshLayout swipeToRefreshLayout;
    /**
     * Created on the first updateAdaptor call and kept across view rebuilds, so later lists go
     * through update instead of a new adaptor.
     */
    protected ContactCursorRecycleViewAdaptor mAdaptor;
    /**
     * Stays false unless the arguments set it, so newInstance() with no arguments gives a list
     * without the search box.
     */
    private boolean hasEmbeddedSearchBar;
    /**
     * Last query sent; it starts empty so the first non-empty text triggers a search, and an
     * identical text does not.
     */
    private String mSearchQuery = "";

    /**
     * Returns a new instance of the Contact List Fragment
     */
    public static ContactListFragment newInstance() {
        return new ContactListFragment();
    }

    /**
     * Returns a new instance of the Contact List Fragment
     *
     * @param hasEmbeddedSearchBar - boolean representing if the fragment should add an edit text search bar at the top.
     */
    public static ContactListFragment newInstance(boolean hasEmbeddedSearchBar) {
        // Builds on the no-argument factory and only adds the flag bundle that onCreate reads
        // back.
        ContactListFragment fragment = newInstance();
        Bundle args = new Bundle();
        args.putBoolean(SEARCH_BAR_EXTRA, hasEmbeddedSearchBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed insert from the contacts screen triggers a sync; a cancelled one or any
        // other request code does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_CONTACT_REQUEST_CODE) {
            TalraVikApp.bus().post(new ContactsSyncEvent(getActivity()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flag keeps its false default.
        if (getArguments() != null) {
            hasEmbeddedSearchBar = getArguments().getBoolean(SEARCH_BAR_EXTRA, false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View mView = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        // The search row is shown and wired only with the flag; otherwise it keeps the visibility
        // the layout gives it.
        if (hasEmbeddedSearchBar) {
            mView.findViewById(R.id.rl_search_contact).setVisibility(View.VISIBLE);
            EditText searchBar = (EditText) mView.findViewById(R.id.et_search_bar);
            searchBar.addTextChangedListener(getNewEditTextQueryListener());
        }
        initializeFragment(mView);

        // Registered here and unregistered in onDestroyView, and in onConfigurationChanged just
        // before that method calls this one again, so each call finds the subscriber unregistered.
        TalraVikApp.bus().register(mActivityResultSubscriber);
        setupSwipeToRefreshView(swipeToRefreshLayout);
        setupRecyclerView(recyclerView);
        setupFastScroller(fastScroller, recyclerView);
        // Fills the list with the full contact set before any search, passing no contact type,
        // unlike the search fragment which passes its own.
        updateAdaptor(Contact.findByNameOrdered("%", null));
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the fast scroller from the list before the views go away.
        fastScroller.tearDownRecyclerView();
        TalraVikApp.bus().unregister(mActivityResultSubscriber);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole view in place through onCreateView. The existing adaptor is reused by
        // updateAdaptor. The result subscriber is unregistered first, since onCreateView registers
        // it again.
        ViewGroup viewGroup = (ViewGroup) getView();
        viewGroup.removeAllViewsInLayout();
        TalraVikApp.bus().unregister(mActivityResultSubscriber);
        View v = onCreateView(getActivity().getLayoutInflater(), viewGroup, null);
        viewGroup.addView(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The adaptor records which holder was long-pressed, and that holder's bound string titles
        // the menu.
        BaseViewHolder vh = mAdaptor.getCurrentHolder();
        menu.setHeaderTitle(vh.mBoundString);
        getActivity().getMenuInflater().inflate(R.menu.contact_context_menu, menu);
        // The SMS entry is inflated with the rest and removed when texting is turned off.
        if (TalraVikApp.isTextingDisabled()) {
            menu.removeItem(R.id.contact_sms);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item callbacks can reach every fragment in the activity; a hidden page returns
        // false so the visible one handles the item.
        if (!this.getUserVisibleHint()){
            return false;
        }
        switch(item.getItemId()) {
            case R.id.contact_call:
                mAdaptor.startOutboundCall();
                break;
            case R.id.contact_sms:
                mAdaptor.startSMSMessage();
                break;
            case R.id.contact_profile:
                mAdaptor.getCurrentHolder().startContactDetailActivity();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Subscribe public void contactsUpdated(ContactsSyncEvent contactsSyncEvent) {
        // REQUEST opens a progress notification. SUCCESS closes it and reruns the current query so
        // the list shows the synced contacts. FAIL closes it and posts a separate error
        // notification. Any other status is ignored.
        if(contactsSyncEvent.getStatus() == ContactsSyncEvent.REQUEST) {
            TalraVikApp.bus().post(NotificationEvent.startProgressEvent(getActivity(), R.string.notification_progress_dialog_contact_sync).setMessage(getString(R.string.notification_progress_dialog_contact_sync)));
        } else if(contactsSyncEvent.getStatus() == ContactsSyncEvent.SUCCESS) {
            NotificationEvent event = NotificationEvent.dismissProgressEvent(getActivity()).setMessage(getString(R.string.notification_progress_dialog_contact_sync_success));
            TalraVikApp.bus().post(event);
            // Passing the current query, such as "ann" after the user typed it, keeps the list
            // filtered after a refresh rather than showing everything.
            TalraVikApp.bus().post(new ContactSearchEvent(mSearchQuery, hashCode(), null));
        }
        else if(contactsSyncEvent.getStatus() == ContactsSyncEvent.FAIL) {
            NotificationEvent event = NotificationEvent.dismissProgressEvent(getActivity()).setMessage(getString(R.string.notification_progress_dialog_contact_sync_fail));
            TalraVikApp.bus().post(event);
            TalraVikApp.bus().post(new NotificationEvent(getActivity(), NotificationEvent.ERROR).setMessage(getString(R.string.notification_progress_dialog_contact_sync_fail)));
        }
    }

    @Subscribe public void handleContactSearchEvent(ContactSearchEvent event) {
        // The request code is this fragment's hashCode, so results of searches made by another
        // fragment are ignored.
        if (event.isSuccessful() && event.getRequestCode() == hashCode()) {
            List<Contact> contactList = new ArrayList<>();
            contactList.addAll(event.getResults());
            updateAdaptor(contactList);
        }
    }

    @OnClick(R.id.fa_add_contact) public void addContactFabPressed() {
        startAddNewContactActivity();
    }

    public void setAdaptor(ContactCursorRecycleViewAdaptor adaptor) {
        this.mAdaptor = adaptor;
    }

    private void updateAdaptor(List<Contact> contacts) {
        // The first call creates the adaptor and later calls reuse it. The adaptor is attached
        // only when the RecyclerView has none, which matters after a configuration change where a
        // fresh RecyclerView meets the existing adaptor.
        if (mAdaptor == null) {
            setAdaptor(new ContactCursorRecycleViewAdaptor(getActivity(), contacts));
        } else {
            mAdaptor.update(contacts);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(mAdaptor);
        }

    }

    protected void setupSwipeToRefreshView(final SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks for a contact sync. The spinner is stopped at once because sync progress is
                // shown by the notification posted in contactsUpdated.
                TalraVikApp.bus().post(new ContactsSyncEvent(getActivity()));
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Needed so a long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(recyclerView);
    }

    protected void setupFastScroller(FastScroller scroller, RecyclerView recyclerView) {
        scroller.setRecyclerView(recyclerView);
    }

    private void updateQuery(String query) {
        // Only changed text sends a search. Typing "a" into an empty box posts a search and hides
        // the fast scroller; clearing back to "" posts again and shows it.
        if (!query.equals(mSearchQuery)) {
            mSearchQuery = query;
            updateFastScroller(!query.isEmpty());
            TalraVikApp.bus().post(new ContactSearchEvent(mSearchQuery, hashCode(), null));
        }
    }

    private TextWatcher getNewEditTextQueryListener() {
        return new EditTextQueryListener();
    }

    private void updateFastScroller(boolean isSearching) {
        // Without the embedded bar the scroller's visibility is left alone.
        if (hasEmbeddedSearchBar) {
            if (isSearching) {
                fastScroller.setVisibility(View.INVISIBLE);
                fastScroller.setEnabled(false);
            } else {
                fastScroller.setVisibility(View.VISIBLE);
                fastScroller.setEnabled(true);
            }
        }
    }

    private void startAddNewContactActivity() {
        Intent i = new Intent(Intent.ACTION_INSERT);
        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // The finish-on-save extra is added only on API levels above ICE_CREAM_SANDWICH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            i.putExtra("finishActivityOnSaveCompleted", true);
        }
        // The result comes back to the activity and is forwarded via ActivityResultEvent.
        getActivity().startActivityForResult(i, ADD_CONTACT_REQUEST_CODE);
    }

    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            // Forwards only results with this request code that carry data; onActivityResult then
            // also needs RESULT_OK before it syncs.
            if (event.getRequestCode() == ADD_CONTACT_REQUEST_CODE && event.getData() != null) {
                onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
            }
        }
    };

    private class EditTextQueryListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the final text is used; the other two callbacks are left empty.
            updateQuery(s.toString());
        }
    }

}
