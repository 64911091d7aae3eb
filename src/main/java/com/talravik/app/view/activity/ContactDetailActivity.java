package com.talravik.app.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.db.ContactDetail;
import com.talravik.app.util.ImageUtils;
import com.talravik.app.view.adaptor.NativeNumberAdaptor;

/**
 * A contact's picture, name and numbers, each number with call and SMS actions. Extras:
 * contact_id, contact_name, profile_uri (the picture) and profile_backup (the initials bitmap shown
 * when there is no picture).
 */
public class ContactDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        long contactId = getIntent().getLongExtra("contact_id", 0);
        String contactName = getIntent().getStringExtra("contact_name");
        Uri profileUri = getIntent().getParcelableExtra("profile_uri");
        Bitmap profileBackup = getIntent().getParcelableExtra("profile_backup");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(contactName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.tv_contact_name)).setText(contactName);
        ImageUtils.setImageView(this, profileUri, new BitmapDrawable(getResources(), profileBackup),
                (ImageView) findViewById(R.id.iv_contact_picture));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new NativeNumberAdaptor(this, ContactDetail.findByContactId(contactId)));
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
