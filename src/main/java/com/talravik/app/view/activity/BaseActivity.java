package com.talravik.app.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Subscribe;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.ActivityResultEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.preferences.Preferences;

/**
 * Base of the app's screens: the activity takes the bus events its own class subscribes to for
 * its whole life, and while visible it shows the app's notifications.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Otto only sees handlers declared on the registered object's own class, so the shared
     * presenter lives in this inner object.
     */
    private final Object notificationSubscriber = new Object() {
        @Subscribe
        public void showNotification(NotificationEvent event) {
            BaseActivity.this.showNotification(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TalraVikApp.bus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preferences.LOCAL_APP_VISIBLE.setBoolean(true);
        TalraVikApp.bus().register(notificationSubscriber);
    }

    @Override
    protected void onPause() {
        TalraVikApp.bus().unregister(notificationSubscriber);
        Preferences.LOCAL_APP_VISIBLE.setBoolean(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        TalraVikApp.bus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TalraVikApp.bus().post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar sb) {
                Preferences.LOCAL_SNACKBAR_VISIBLE.setBoolean(true);
            }

            @Override
            public void onDismissed(Snackbar sb, int event) {
                Preferences.LOCAL_SNACKBAR_VISIBLE.setBoolean(false);
            }
        });
        snackbar.show();
    }

    private void showNotification(NotificationEvent event) {
        if (event.getStatus() == NotificationEvent.PROGRESS) {
            if (event.isDismissed()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } else if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", getString(event.getTitleId()), true);
            }
        } else if (event.isLight()) {
            if (event.getMessage() != null) {
                showSnackBar(event.getMessage());
            }
        } else {
            final boolean closeAfterOk = event.getCloseAfterOk();
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(event.getMessage())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (closeAfterOk) {
                                finish();
                            }
                        }
                    });
            builder.setTitle(event.getTitleId() != 0 ? event.getTitleId()
                    : event.getStatus() == NotificationEvent.ERROR ? R.string.error : R.string.app_name);
            builder.show();
        }
    }
}
