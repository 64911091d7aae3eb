package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.squareup.otto.Subscribe;
import com.talravik.app.events.UserNumbersEvent;
import com.talravik.app.payments.views.activity.PaymentActivity;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.ManageNumbersActivity;
import com.talravik.app.view.activity.SelectNumberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void manageNumbersChecksTheDefaultAndSwitchesIt() {
        MainActivity main = mainScreen("manage", "+12025550671");
        Device.close(claim(main, "4155550105"));
        ManageNumbersActivity manage = drawer(main, R.id.nav_manage);
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.recyclerview);
        assertEquals(2, list.getChildCount());
        assertEquals("+1 202-555-0671", rowText(list, 0));
        assertFalse(rowChecked(list, 0));
        assertEquals("+1 415-555-0105", rowText(list, 1));
        assertTrue(rowChecked(list, 1));

        list.getChildAt(0).performClick();
        Device.idle();
        assertTrue(rowChecked(list, 0));
        assertFalse(rowChecked(list, 1));
        assertEquals("+12025550671", Preferences.USER_PHONE_DEFAULT.get());
        assertTrue(texts(manage).contains(manage.getString(R.string.notification_success_set_number) + " 12025550671"));
        Device.close(manage);
        resume(main);
        assertEquals("+1 202-555-0671", ((TextView) main.findViewById(R.id.tv_phoneNumber)).getText().toString());
    }

    @Test
    public void claimingTheFreeUsNumberMakesItTheDefaultForAUserAbroad() {
        MainActivity main = mainScreen("claim", "+447400123450");
        SelectNumberActivity select = claim(main, "6175550106");
        assertEquals(select.getString(R.string.purchase_free_number) + " Free US Number", dialogText());
        assertEquals("+16175550106", Preferences.USER_PHONE_DEFAULT.get());
        final List<String> owned = new ArrayList<>();
        TalraVikApp.bus().register(new Object() {
            @Subscribe
            public void numbers(UserNumbersEvent event) {
                if (event.isSuccessful()) owned.add(event.getNumberList().get(1).getMsisdn());
            }
        });
        Device.post(new UserNumbersEvent(main));
        assertEquals("[16175550106]", owned.toString());
    }

    @Test
    public void aPaidNumberGoesToTheCardPaymentWhichFailsUnpaid() {
        mainScreen("paid", "+12025550672");
        // as a subscription row of the products list opens it
        SelectNumberActivity select = Device.open(new Intent(Device.app(), SelectNumberActivity.class)
                .putExtra("product_code_extra", "SUBSCRIPT_GB").putExtra("country_code_extra", "gb"));
        chooseNumber(select, "7400123457");
        PaymentActivity payment = Device.openNext();
        Button pay = (Button) payment.findViewById(R.id.save);
        assertEquals("Pay $2.99", pay.getText().toString());
        ((EditText) payment.findViewById(R.id.number)).setText("4242424242424242");
        ((EditText) payment.findViewById(R.id.cvc)).setText("123");
        pay.performClick();
        Device.idle();
        assertEquals(payment.getString(R.string.purchase_error) + " UK Number", dialogText());
        assertEquals("+12025550672", Preferences.USER_PHONE_DEFAULT.get());
    }

    /** The drawer's claim item, a search for the given digits, and the claim of the one found. */
    private static SelectNumberActivity claim(MainActivity main, String digits) {
        SelectNumberActivity select = drawer(main, R.id.nav_claim_number);
        assertTrue(((RecyclerView) select.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 1);
        chooseNumber(select, digits);
        return select;
    }

    private static void chooseNumber(SelectNumberActivity select, String digits) {
        ((EditText) select.findViewById(R.id.et_number_pattern)).setText(digits);
        select.findViewById(R.id.btn_search_numbers).performClick();
        Device.idle();
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerview);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Device.idle();
        select.findViewById(R.id.btn_select_number).performClick();
        Device.idle();
    }

    private static MainActivity mainScreen(String who, String phone) {
        Device.signUp("fb-numbers-" + who, "Numbers " + who, "numbers." + who + "@example.com", phone);
        Device.launch();
        Device.openNext();
        return Device.openNext();
    }

    private static <T extends Activity> T drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Device.openNext();
    }

    /** The user comes back to a screen that stayed open below another. */
    private static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        Device.idle();
    }

    private static String rowText(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.text1)).getText().toString();
    }

    private static boolean rowChecked(RecyclerView list, int row) {
        return ((RadioButton) list.getChildAt(row).findViewById(R.id.radio)).isChecked();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Every text the screen shows, snackbars included. */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
