/*
 * Shows a screen where the user watches a rewarded AdColony video. onCreate binds views and
 * strings, configures the SDK with the bound app and zone ids, and registers this activity as
 * reward and availability listener. The availability callback drives the button: when available, a
 * runnable enables it and wires a click that shows a new reward ad, and when unavailable, it is
 * disabled. A shown ad posts a success notification and a failed reward opens an error dialog.
 * Pause, resume and destroy are passed on to the SDK.
 */
package com.talravik.app.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.payments.views.dialog.ErrorDialogFragment;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.StatisticsUtil;

public class WatchVideosActivity extends BaseActivity implements AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.btn_watch_video)
    Button video_button;

    @BindString(R.string.ad_colony_app_id) String AD_APP_ID;
    @BindString(R.string.ad_colony_watch_video_zone_id) String ZONE_ID;
    @BindString(R.string.watch_videos) String WATCH_VIDEOS;
    @BindString(R.string.watch_video_success_dialog) String VIDEO_SUCCESS_TEXT;
    @BindString(R.string.watch_video_ready) String VIDEO_READY_TEXT;
    @BindString(R.string.watch_video_unavailable) String VIDEO_UNAVAILABLE_TEXT;

    /**
     * Replaced on every button click, so it holds only the most recent ad.
     */
    AdColonyV4VCAd v4vc_ad;
    /**
     * Created on the main thread in onCreate, so runnables posted to it run on the main thread.
     */
    Handler button_text_handler;
    Runnable button_text_runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_videos);

        // Must come before configure and setUpActionBar, which read the bound AD_APP_ID, ZONE_ID
        // and WATCH_VIDEOS fields; those are null until bind runs.
        ButterKnife.bind(this);

        //AdColony setup
        AdColony.setCustomID(Preferences.USER_ID.get());
        AdColony.configure( this, "version:1.0,store:google", AD_APP_ID, ZONE_ID);

        setUpActionBar();

        // Phones are locked to portrait; tablets keep their default orientation.
        if(!AdColony.isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Registered after configure and removed at destroy. The availability callback is what
        // enables or disables the button.
        AdColony.addV4VCListener(this);
        AdColony.addAdAvailabilityListener(this);

        button_text_handler = new Handler();
        button_text_runnable = new Runnable() {
            @Override
            public void run() {
                // Each time availability turns true, this re-enables the button and replaces its
                // click listener.
                video_button.setText(VIDEO_READY_TEXT);
                video_button.setEnabled(true);
                video_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh ad object is made for each click with this activity as its
                        // listener, so the started and finished callbacks land in this class.
                        v4vc_ad = new AdColonyV4VCAd(ZONE_ID).withListener(WatchVideosActivity.this);
                        Log.i("WVideos", "Available views: " + v4vc_ad.getAvailableViews());
                        Log.i("WVideos", "Available views: " + v4vc_ad.getRewardName());
                        v4vc_ad.show();
                    }
                });
            }
        };

        // Records that the screen was opened.
        StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_WATCH_VIDEOS);
    }

    private void setUpActionBar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(WATCH_VIDEOS);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are passed on so the SDK follows this activity's lifecycle; resume
        // passes the activity itself.
        AdColony.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume(this);
    }

    @Override
    protected void onDestroy() {
        // The listeners registered in onCreate are removed before super.onDestroy, so the SDK
        // stops calling back into this activity.
        AdColony.removeV4VCListener(this);
        AdColony.removeAdAvailabilityListener(this);
        super.onDestroy();
    }

    public void setResultsText() {
    }

    //VC response
    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {

        // Only a failed reward is reported, with the reward name in the message: a name of
        // "credits" gives "Sorry we ran out of credits. Try again tomorrow."
        if (!adColonyV4VCReward.success())
        {
            ErrorDialogFragment.newInstance(R.string.offerwall_title_error, "Sorry we ran out of " + adColonyV4VCReward.name() + ". Try again tomorrow.", false)
                    .show(getSupportFragmentManager(), "error");
        }
    }

    @Override
    public void onAdColonyAdStarted( AdColonyAd ad ) {
        Log.d("AdColony", "onAdColonyAdStarted");
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // When shown() is false, no notification is posted and only the log line runs.
        if(ad.shown()){
            String processingString = getApplicationContext().getString(R.string.watch_video_processing_credits);
            TalraVikApp.bus().post(new NotificationEvent(getApplicationContext(), NotificationEvent.SUCCESS).setMessage(processingString));
        }

        Log.d("AdColony", "onAdColonyAdAttemptFinished");
    }

    //Availability status
    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, String zone_id) {
        // Button changes are wrapped in runOnUiThread, so they happen on the main thread whichever
        // thread delivers this callback. The available case goes through the handler once more and
        // runs as a later message.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(available) {
                            button_text_handler.post( button_text_runnable );
                        }
                        else {
                            video_button.setText(VIDEO_UNAVAILABLE_TEXT);
                            video_button.setEnabled(false);
                        }
                    }
                }
        );
    }


    /** ####################################### UI LISTENERS ########################################################*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow finishes the screen; other menu items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
