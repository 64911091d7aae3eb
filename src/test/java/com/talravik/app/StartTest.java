/*
 * Robolectric tests of what the app shows at launch: the tour and login page for a new user, and
 * the main screen with its tabs for a signed-up user.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;

import com.talravik.app.view.activity.LoadingActivity;
import com.talravik.app.view.activity.LoginActivity;
import com.talravik.app.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void newUserSeesTheTourAndLoginPage() {
        Activity activity = Device.launch();
        assertTrue(activity instanceof LoginActivity);
        ViewPager tour = (ViewPager) activity.findViewById(R.id.vp_tour_talravik);
        RadioGroup indicator = (RadioGroup) activity.findViewById(R.id.rg_page_indicator);
        TextView description = (TextView) activity.findViewById(R.id.tv_login_screen_desc);
        // The tour has three pages; moving to index 1 must check the second indicator button and
        // show the second description, screen_desc_1.
        assertEquals(3, tour.getAdapter().getCount());
        tour.setCurrentItem(1);
        Device.idle();
        assertTrue(((RadioButton) indicator.getChildAt(1)).isChecked());
        assertEquals(activity.getString(R.string.screen_desc_1), description.getText().toString());
    }

    @Test
    public void loggedInUserGetsTheMainScreenWithFiveTabs() {
        Device.signUp("fb-start", "Ada Start", "ada.start@example.com", "+12025550123");
        Activity login = Device.launch();
        // For a signed-up user, the login activity finishes at once and hands off to
        // LoadingActivity and then to MainActivity.
        assertTrue(login.isFinishing());
        assertTrue(Device.openNext() instanceof LoadingActivity);
        MainActivity main = Device.openNext();
        assertNotNull(main);
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Selects every tab from 0 to 4 in turn, so the last one, index 4, must end up selected.
        for (int i = 0; i < 5; i++) {
            Device.tab(main, i);
        }
        assertTrue(tabs.getTabAt(4).isSelected());
    }
}
