/*
 * Loads the user's numbers through the bus and turns a checked row into a change of default
 * number. onCreate connects the adaptor to the list and then posts a UserNumbersEvent. A
 * successful reply fills the adaptor. Checking a row later posts a SetDefaultUserNumberEvent with
 * the number the adaptor holds as selected.
 */
package com.talravik.app.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.SetDefaultUserNumberEvent;
import com.talravik.app.events.UserNumbersEvent;
import com.talravik.app.view.adaptor.PhoneNumberAdaptor;
import com.talravik.app.view.interfaces.ListItemClickListenerInterface;

/**
 * The user's numbers with the default one checked; checking another makes it the default.
 */
public class ManageNumbersActivity extends BaseActivity implements ListItemClickListenerInterface {

    /**
     * Filled by handleUserNumbers and read by onItemClick to get the number that is now selected.
     */
    private PhoneNumberAdaptor adaptor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_numbers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.manage_numbers_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adaptor = new PhoneNumberAdaptor(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adaptor);

        TalraVikApp.bus().post(new UserNumbersEvent(this));
    }

    /**
     * Any UserNumbersEvent marked successful replaces the rows, whatever context posted it; an
     * unsuccessful one leaves the rows as they were.
     */
    @Subscribe
    public void handleUserNumbers(UserNumbersEvent event) {
        if (event.isSuccessful()) {
            adaptor.update(event.getNumberList());
        }
    }

    @Override
    public void onItemClick(boolean isChecked) {
        // Unchecking a row posts nothing, so the default changes only when a number is checked;
        // the reply to that change is not handled on this screen.
        if (isChecked) {
            TalraVikApp.bus().post(new SetDefaultUserNumberEvent(this, adaptor.getSelectedNumber().getMsisdn()));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
