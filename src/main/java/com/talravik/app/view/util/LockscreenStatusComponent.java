/*
 * Shows the current lockscreen setting as a subtitle and lets the user change it through a popup
 * menu anchored to this component. During construction it parses the REMOTE_LOCKSCREEN preference,
 * maps the value to a menu item id and a string id, builds the menu, sets the subtitle and checks
 * the matching item. Picking an item updates the checkmark and subtitle at once and posts a
 * ChangeLockscreenEvent on the app bus. The preference itself is not written here.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.ChangeLockscreenEvent;
import com.talravik.app.preferences.Preferences;

public class LockscreenStatusComponent extends LinearLayout {

    //region Private Variables

    private PopupMenu lockScreenMenu;
    private Context context;

    /**
     * These ids stay 0 until setMenuIdAndText matches a stored value; they are read only by the
     * two getters below.
     */
    private int lockScreenMenuItemID;
    private int lockScreenStatusTextID;

    //endregion

    //region UI
    @Bind(R.id.tv_lockscreen_subtitle)
    TextView lockScreenStatus;
    //endregion

    //region Initializers

    public LockscreenStatusComponent(Context context) {
        this(context, null);
    }

    public LockscreenStatusComponent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockscreenStatusComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    //endregion

    //region View Listeners

    @OnClick(R.id.ll_lockscreen) public void onLockscreenButtonClicked(View view){
        lockScreenMenu.show();
    }

    //endregion

    //region Private Methods

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.component_lockscreen_status, this);
        ButterKnife.bind(this);


        // setMenuIdAndText must run before the ids are read, and initPopUpMenu must run before
        // findItem queries the menu.
        setMenuIdAndText();
        initPopUpMenu();

        lockScreenStatus.setText(getLockscreenMenuText());
        lockScreenMenu.getMenu().findItem(getMenuItemID()).setChecked(true);

    }

    //endregion

    private void setMenuIdAndText() {
        // The setting is stored as a string and parsed here; each recognised value selects both
        // the menu item to check and the subtitle string.
        int lockscreenItem = Integer.valueOf(Preferences.REMOTE_LOCKSCREEN.get());

        // 0 = disabled, 1 = enabled, 2 = disable ads
        switch (lockscreenItem) {
            case ChangeLockscreenEvent.ENABLED:
                lockScreenMenuItemID = R.id.lockscreen_enabled;
                lockScreenStatusTextID = R.string.lockscreen_enabled;
                break;

            case ChangeLockscreenEvent.DISABLED:
                lockScreenMenuItemID = R.id.lockscreen_disabled;
                lockScreenStatusTextID = R.string.lockscreen_disabled;
                break;

            case ChangeLockscreenEvent.ADS_DISABLED:
                lockScreenMenuItemID = R.id.lockscreen_disable_ads;
                lockScreenStatusTextID = R.string.lockscreen_sponsored_ads;
                break;
        }
    }

    private void initPopUpMenu() {
        // The menu is anchored to this component, so it pops up at it, and it uses the context
        // saved in init.
        lockScreenMenu = new PopupMenu(context, this);
        lockScreenMenu.getMenuInflater().inflate(R.menu.lockscreen_menu, lockScreenMenu.getMenu());
        lockScreenMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                item.setChecked(true);
                lockScreenStatus.setText(item.getTitle());
                // -2 marks an unrecognised item: that item still gets the checkmark and title, but
                // no event is posted.
                int requestStatus = -2;
                switch (item.getItemId()) {
                    case R.id.lockscreen_enabled:
                        requestStatus = ChangeLockscreenEvent.ENABLED;
                        break;

                    case R.id.lockscreen_disabled:
                        requestStatus = ChangeLockscreenEvent.DISABLED;
                        break;

                    case R.id.lockscreen_disable_ads:
                        requestStatus = ChangeLockscreenEvent.ADS_DISABLED;
                        break;
                }

                if (requestStatus != -2)
                    TalraVikApp.bus().post(new ChangeLockscreenEvent(context, requestStatus));

                // Returning true tells the popup that the click has been handled.
                return true;
            }
        });
    }

    private int getLockscreenMenuText() {
        return lockScreenStatusTextID;
    }

    private int getMenuItemID() {
        return lockScreenMenuItemID;
    }

}
