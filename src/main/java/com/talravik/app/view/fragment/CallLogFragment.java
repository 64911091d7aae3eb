/*
 * Call-history list that merges the device call log with the app's stored call records, sorted in
 * reverse of CallHistory's natural order. The list is rebuilt on view creation and on every
 * resume. One adapter is created once and given fresh lists afterwards. Long-pressing a row opens
 * a context menu whose actions go through the adapter's current holder. The options menu's delete
 * action clears every entry through the adapter.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.talravik.app.db.CallHistory;
import com.talravik.app.view.adaptor.CallLogCursorRecycleViewAdaptor;
import com.talravik.app.view.view_holder.BaseViewHolder;

import java.util.Collections;
import java.util.List;

public class CallLogFragment extends BaseFragment {
    private CallLogCursorRecycleViewAdaptor mAdaptor;

    @Bind(R.id.recyclerview)
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        initializeFragment(mView);
        setHasOptionsMenu(true);
        setupRecyclerView(recyclerView);
        updateLoader();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the first resume after creation builds the list a second
        // time.
        updateLoader();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // mAdaptor is set by updateLoader during onCreateView, so it exists whenever this menu
            // can be used.
            case R.id.action_delete:
                mAdaptor.deleteAll();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Long presses on the list's rows raise onCreateContextMenu below.
        registerForContextMenu(recyclerView);
    }

    private void updateLoader() {
        final String mSearchString = "%";
        List<CallHistory> callHistoryList = CallHistory.getNativeCallLogs(getActivity().getContentResolver(),getActivity());

        // Appends the app's own records to the device log list, which therefore has to be mutable.
        callHistoryList.addAll(CallHistory.findByNumberOrdered(mSearchString));
        // Reverse natural order needs CallHistory to be Comparable, or the sort fails at runtime.
        Collections.sort(callHistoryList, Collections.reverseOrder());

        // The adapter is made once and updated afterwards. setAdapter still runs on each load, so
        // a newly inflated RecyclerView also receives it.
        if (mAdaptor == null) {
            mAdaptor = new CallLogCursorRecycleViewAdaptor(getActivity(), callHistoryList);
        } else {
            mAdaptor.update(callHistoryList);
        }
        recyclerView.setAdapter(mAdaptor);
    }


    //BEGIN CONTEXT MENU CONFIGURATION
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The adapter's current holder supplies the header text and tells whether the row has a
        // contact.
        BaseViewHolder vh = mAdaptor.getCurrentHolder();
        menu.setHeaderTitle(vh.mBoundString);
        getActivity().getMenuInflater().inflate(R.menu.call_log_context_menu, menu);

        // Without a linked contact, the profile entry is hidden rather than removed.
        if (vh.contactImageView.getContact() == null)
            menu.findItem(R.id.contact_profile).setVisible(false);

        // The SMS entry is removed entirely when the app has texting disabled.
        if (TalraVikApp.isTextingDisabled()) {
            menu.removeItem(R.id.contact_sms);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        // Context-item callbacks reach every fragment of the activity. Only the visible one acts,
        // and returning false lets the item pass on to the others.
        if (!getUserVisibleHint()) {
            handled = false;
        } else {
            switch (item.getItemId()) {
                case R.id.contact_profile:
                    mAdaptor.getCurrentHolder().startContactDetailActivity();
                    handled = true;
                    break;
                case R.id.contact_call:
                    mAdaptor.startOutboundCall();
                    handled = true;
                    break;
                case R.id.contact_sms:
                    mAdaptor.startSMSMessage();
                    handled = true;
                    break;
                case R.id.action_delete:
                    mAdaptor.deleteCurrentItem();
                    handled = true;
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        }
        return handled;
    }
//END CONTEXT MENU CONFIGURATION
}
