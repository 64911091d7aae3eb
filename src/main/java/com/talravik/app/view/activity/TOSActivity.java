/*
 * Shows the terms-of-service layout under a toolbar whose up button closes the screen.
 */
package com.talravik.app.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talravik.app.R;

/**
 * The terms of service.
 */
public class TOSActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tos);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.tos_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes this activity instead of going to a declared parent; returning
        // true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
