/*
 * Shows a share button. The button opens the system chooser with a fixed text message and, in the
 * same step, posts a SocialShareEvent naming the Facebook network. Opening the screen also logs a
 * statistics event.
 */
package com.talravik.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.SocialShareEvent;
import com.talravik.app.util.StatisticsUtil;

/**
 * Sharing the app on Facebook earns credits: the share goes out through the system's share
 * screen and the server is told of it.
 */
public class ShareToEarnCreditsActivity extends BaseActivity {

    private static final String FACEBOOK_NETWORK = "facebook";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_earn);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.social_share);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btn_share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // This is sent on each onCreate, so a recreated screen, for example after rotation, logs
        // the visit again.
        StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SHARE_TO_EARN);
    }

    private void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_to_earn_message));
        // createChooser asks the user to pick the receiving app each time, instead of using a
        // remembered default.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_earn_chooser)));

        // Posted as soon as the chooser starts; nothing here waits for the share or checks whether
        // it was completed.
        TalraVikApp.bus().post(new SocialShareEvent(this, FACEBOOK_NETWORK));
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
