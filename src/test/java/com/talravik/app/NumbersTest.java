package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.ManageNumbersActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.SelectNumberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void explore() {
        MainActivity main = mainScreen("explore", "+12025550190");
        SelectNumberActivity select = drawer(main, R.id.nav_claim_number);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerview);
        System.out.println("ROWS=" + list.getAdapter().getItemCount() + " children=" + list.getChildCount());
        System.out.println("ROW0=" + rowText(list, 0));
        list.getChildAt(0).performClick();
        Device.idle();
        select.findViewById(R.id.btn_select_number).performClick();
        Device.idle();
        System.out.println("DIALOG=" + dialogText());
        System.out.println("DEFAULT=" + Preferences.USER_PHONE_DEFAULT.get());
        ManageNumbersActivity manage = drawer(main, R.id.nav_manage);
        RecyclerView numbers = (RecyclerView) manage.findViewById(R.id.recyclerview);
        for (int i = 0; i < numbers.getChildCount(); i++) {
            System.out.println("NUM " + rowText(numbers, i) + " " + ((RadioButton) numbers.getChildAt(i).findViewById(R.id.radio)).isChecked());
        }
    }

    static MainActivity mainScreen(String who, String phone) {
        Device.signUp("fb-numbers-" + who, "Numbers " + who, "numbers." + who + "@example.com", phone);
        Device.launch();
        Device.openNext();
        return Device.openNext();
    }

    static <T extends Activity> T drawer(MainActivity main, int item) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        return Device.openNext();
    }

    static String rowText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text1)).getText().toString();
    }

    static String dialogText() {
        if (ShadowDialog.getLatestDialog() == null) return null;
        View message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : ((TextView) message).getText().toString();
    }
}
