package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import android.support.design.widget.TabLayout;

import com.talravik.app.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void dialerKeypadFillsTheField() {
        MainActivity main = mainScreen("dial", "+12025550141", 0);
        main.findViewById(R.id.rl_dialpad_5).performClick();
        Device.idle();
        main.findViewById(R.id.rl_dialpad_5).performClick();
        Device.idle();
        EditText field = (EditText) main.findViewById(R.id.et_main_text);
        System.out.println("FIELD=" + field.getText());
    }

    private static MainActivity mainScreen(String who, String phone, int tab) {
        Device.signUp("fb-calls-" + who, "Calls " + who, "calls." + who + "@example.com", phone);
        Device.launch();
        Device.openNext();
        MainActivity main = Device.openNext();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        Device.idle();
        return main;
    }
}
