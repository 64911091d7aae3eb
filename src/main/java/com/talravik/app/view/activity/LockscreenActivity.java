package com.talravik.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talravik.app.R;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.fragment.ContentFeedFragment;

/**
 * The app's lockscreen: the content feed shown over the device's keyguard when the screen turns
 * on (extra "screen_on") or, ready for that, when it turns off. The feed scrolls vertically; a
 * sideways swipe, the unlock text or back unlocks, which closes it.
 */
public class LockscreenActivity extends BaseActivity {

    private GestureDetector unlockGesture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's lockscreen stands in for the device's: shown over it, and the device's own
        // (when not secure) is dismissed behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_lockscreen);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_lockscreen_content, new ContentFeedFragment())
                    .commit();
        }

        findViewById(R.id.tv_lockscreen_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
        unlockGesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    unlock();
                    return true;
                }
                return false;
            }
        });

        countView(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        countView(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preferences.LOCAL_LOCKSCREEN_VISIBLE.setBoolean(true);
    }

    @Override
    protected void onPause() {
        Preferences.LOCAL_LOCKSCREEN_VISIBLE.setBoolean(false);
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        unlockGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        unlock();
    }

    /**
     * A view counts when the lockscreen comes up with the screen on.
     */
    private void countView(Intent intent) {
        if (intent.getBooleanExtra("screen_on", false)) {
            StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_LOCKSCREEN_VIEW);
        }
    }

    private void unlock() {
        if (!isFinishing()) {
            StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_LOCKSCREEN_UNLOCK);
            finish();
        }
    }
}
