package com.talravik.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talravik.app.R;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.view.fragment.ContactListSearchFragment;
import com.talravik.app.view.fragment.ContactListStartMessageFragment;

/**
 * Contact and number picker. Returns the chosen contact's id (id_extra) and number (number_extra).
 * Extras: start_messenger_extra (a new conversation: a typed number can also be messaged
 * directly) and contact_type_extra ("phone" or "talravik": which numbers are offered).
 */
public class ContactSearchActivity extends BaseActivity implements ContactListSearchFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_app_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.contact_search_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            String contactType = getIntent().getStringExtra("contact_type_extra");
            Fragment fragment = getIntent().getBooleanExtra("start_messenger_extra", false)
                    ? ContactListStartMessageFragment.newInstance(contactType)
                    : ContactListSearchFragment.newInstance(contactType);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_activity_content, fragment)
                    .commit();
        }
    }

    @Override
    public void onContactDetailSelected(ContactDetail detail) {
        Intent data = new Intent();
        data.putExtra("id_extra", detail.contact.getId().longValue());
        data.putExtra("number_extra", detail.data);
        setResult(RESULT_OK, data);
        finish();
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
