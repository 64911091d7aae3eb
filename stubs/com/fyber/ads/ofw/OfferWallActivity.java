/*
 * Stand-in for the Fyber SDK's offer wall screen, not Fyber. There is no offer server, so the
 * screen is a plain placeholder that lists no offers; opened before the SDK was started it shows
 * the loading error instead (the app's texts when it set them). Back closes it.
 */
package com.fyber.ads.ofw;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.fyber.Fyber;

public class OfferWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        if (Fyber.isStarted()) {
            message.setText("No offers are available right now.");
        } else {
            message.setText(Fyber.Settings.getUIString(Fyber.Settings.UIStringIdentifier.ERROR_LOADING_OFFERWALL,
                    "The offers could not be loaded."));
        }
        setContentView(message);
    }
}
