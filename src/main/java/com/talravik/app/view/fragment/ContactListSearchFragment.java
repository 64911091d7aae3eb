/*
 * Lets the user pick one number of a contact by searching a list filtered by contact type, then
 * reports the chosen ContactDetail to the host activity through OnFragmentInteractionListener.
 * Text from the SearchView in the options menu is posted as a ContactSearchEvent tagged with this
 * fragment's hashCode, and matching results refill the reused adaptor. When a ContactSelectedEvent
 * arrives, a contact with exactly one number is reported at once. Any other contact is stored as
 * the current contact, and a context menu lists its numbers. Scrolling the list hides the soft
 * keyboard.
 */
package com.talravik.app.view.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.db.Contact;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.events.ContactSearchEvent;
import com.talravik.app.events.ContactSelectedEvent;
import com.talravik.app.util.UiUtil;
import com.talravik.app.view.adaptor.ContactCursorRecycleViewAdaptor;
import com.talravik.app.view.adaptor.ContactSearchAdaptor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ContactListSearchFragment extends BaseFragment {

    @Bind(R.id.recyclerview) RecyclerView recyclerView;
    protected ContactCursorRecycleViewAdaptor mAdaptor;
    /**
     * Last query posted; it starts empty and updateQuery compares against it to drop repeated
     * texts. Subclasses read it too.
     */
    protected String mSearchQuery = "";
    private OnFragmentInteractionListener mListener;
    /**
     * Set only through setCurrentContact and read by both context menu callbacks.
     */
    private Contact currentContact;
    /**
     * Passed with the initial load and with every search, and used to decide which numbers count
     * for a contact.
     */
    protected String contactType;
    /**
     * Created in setupRecyclerView when absent and reused when the view is rebuilt.
     */
    private RecyclerView.OnScrollListener closeKeypadScrollListener;

    /**
     * The type is stored in a field, not in an arguments bundle.
     */
    public static ContactListSearchFragment newInstance(String contactType) {
        ContactListSearchFragment fragment = new ContactListSearchFragment();
        fragment.setContactType(contactType);

        return fragment;
    }

    public ContactListSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the callback interface; otherwise attaching fails
            // with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onContactDetailSelected drops selections made after detach.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        initializeFragment(mView);

        setupRecyclerView(recyclerView);
        // The initial list uses the contactType field directly. Later searches use
        // getContactType(), which returns the same field.
        updateAdaptor(Contact.findByNameOrdered("%", contactType));

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the scroll listener and clears both references, so the next setupRecyclerView
        // creates a fresh listener.
        if (recyclerView != null && closeKeypadScrollListener != null) {
            recyclerView.removeOnScrollListener(closeKeypadScrollListener);
            closeKeypadScrollListener = null;
            recyclerView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the view in place through onCreateView; the existing adaptor is reused by
        // updateAdaptor.
        ViewGroup viewGroup = (ViewGroup) getView();
        viewGroup.removeAllViewsInLayout();
        View v = onCreateView(getActivity().getLayoutInflater(), viewGroup, null);
        viewGroup.addView(v);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contacts_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_contact_list_hint));
        searchView.setOnQueryTextListener(getNewSearchViewListener());

        // The search box is expanded as soon as the menu is built, before the expand listener is
        // attached.
        searchItem.expandActionView();
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // this is called when the searchview is expanded.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Go back if the user collapses the searchview.
                getActivity().onBackPressed();
                // Returning false stops the collapse itself; leaving the screen through back takes
                // its place.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Contact contact = getCurrentContact();
        // A long press on the list before any contact was chosen opens no menu.
        if (contact == null) {
            return;
        }
        menu.setHeaderTitle(contact.name);
        // If the contact has no numbers of this type, the default number is offered instead, so
        // the menu gets at least one entry.
        List<String> numbers = contact.getAllNumbers(getContactType());
        if (numbers.isEmpty()) {
            numbers.add(contact.getDefaultNumber());
        }
        for (String number : numbers) {
            // Each item's title is the number itself; onContextItemSelected looks the detail up by
            // that title.
            menu.add(number);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Finds the detail matching the current contact's id and the tapped number. A missing
        // detail, or one with no data or no contact, is ignored, and the method returns false in
        // every case.
        ContactDetail detail = ContactDetail.findByContactAndData(getCurrentContact().getId(), item.getTitle().toString());
        if (detail != null && detail.data != null && detail.contact != null) {
            onContactDetailSelected(detail);
        }

        return false;

    }

    public Contact getCurrentContact() {
        return currentContact;
    }

    public SearchView.OnQueryTextListener getNewSearchViewListener() {
        return new SearchViewQueryListener();
    }

    public void setCurrentContact(Contact currentContact) {
        this.currentContact = currentContact;
    }

    public void setAdaptor(ContactCursorRecycleViewAdaptor adaptor) {
        this.mAdaptor = adaptor;
    }

    @Subscribe
    public void onContactSelectedEventReceived(ContactSelectedEvent event) {
        // Events without a contact are ignored.
        if (event.hasContact()) {
            Contact contact = event.getContact();
            // A contact with a single number of this type is reported immediately; one with two
            // numbers opens the menu so the user picks one.
            if (contact.hasExactlyOneNumber(getContactType())) {
                onContactDetailSelected(contact.getDefaultDetail());
            } else {
                setCurrentContact(contact);
                getActivity().openContextMenu(recyclerView);
            }
        }
    }

    @Subscribe
    public void handleContactSearchEvent(ContactSearchEvent event) {
        // Only results for this fragment's own request, tagged with its hashCode, replace the
        // list.
        if (event.isSuccessful() && event.getRequestCode() == hashCode()) {
            List<Contact> contactList = new ArrayList<>();
            contactList.addAll(event.getResults());
            updateAdaptor(contactList);
        }

    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        registerForContextMenu(recyclerView);
        // The listener is reused across view rebuilds, and registerForContextMenu above enables
        // the number menu on long press.
        if(closeKeypadScrollListener == null) {
            closeKeypadScrollListener = new CloseKeyPadOnScrollListener();
        }
        recyclerView.addOnScrollListener(closeKeypadScrollListener);
    }

    private void updateQuery(String query) {
        // Submit and text change both land here, so submitting text that was already typed sends
        // no second search.
        if (!query.equals(mSearchQuery)) {
            mSearchQuery = query;
            TalraVikApp.bus().post(new ContactSearchEvent(mSearchQuery, hashCode(), getContactType()));
        }
    }

    private void updateAdaptor(List<Contact> contacts) {
        if (mAdaptor == null) {
            // The first list gets a ContactSearchAdaptor and later lists update that same adaptor.
            // It is attached to the RecyclerView only when that view has none.
            setAdaptor(new ContactSearchAdaptor(getActivity(), contacts));
        } else {
            mAdaptor.update(contacts);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(mAdaptor);
        }
    }

    public void onContactDetailSelected(ContactDetail detail) {
        // Does nothing once the fragment is detached.
        if (mListener != null) {
            mListener.onContactDetailSelected(detail);
        }
    }


    protected String getContactType() {
        return contactType;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }


    public interface OnFragmentInteractionListener {
        public void onContactDetailSelected(ContactDetail detail);
    }

    private class SearchViewQueryListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            updateQuery(query);
            // Returning false leaves the SearchView's own submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            updateQuery(newText);
            return false;
        }
    }

    private class CloseKeyPadOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Runs on every scroll state change, including settling to idle, so any scroll closes
            // the keyboard.
            UiUtil.hideSoftInputKeyboard(getActivity(), getView());
        }
    }


}
