package com.talravik.app.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.events.OpenAppEvent;

/**
 * Shown while a logged-in user's app opens: it asks for what opening the app needs (database upkeep,
 * the current credit balance) and then opens the main screen.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        TalraVikApp.bus().post(new OpenAppEvent());
        TalraVikApp.bus().post(new CreditsEvent());

        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
