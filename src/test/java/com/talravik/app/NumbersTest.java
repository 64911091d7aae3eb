/*
 * Robolectric tests of the phone number screens: choosing the default among owned numbers,
 * claiming a free number found by a digit search, and a paid number that is sent to card payment.
 * The claim helper opens the drawer's claim item and chooseNumber searches for digits, expects a
 * single match and selects it. Results are checked on screen, in dialog text, in the stored
 * default number and through the event bus.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NumbersTest {

    @Before
    public void setUp() {
        Device.boot();
    }

    @Test
    public void manageNumbersChecksTheDefaultAndSwitchesIt() {
        // The user starts with one number; claiming a second makes it the default, so row 1 is
        // checked and row 0 is not.
        MainActivity main = Device.mainScreen("numbers-manage", "+12025550671");
        Device.close(claim(main, "4155550105"));
        ManageNumbersActivity manage = Device.drawer(main, R.id.nav_manage);
        RecyclerView list = (RecyclerView) manage.findViewById(R.id.recyclerview);
        assertEquals(2, list.getChildCount());
        assertEquals(Arrays.asList("+1 202-555-0671", "+1 415-555-0105"), Device.rows(list));
        assertFalse(rowChecked(list, 0));
        assertTrue(rowChecked(list, 1));

        // Choosing row 0 makes it the default, stores it with its plus sign and reports it in a
        // notification written without one.
        Device.click(list.getChildAt(0));
        assertTrue(rowChecked(list, 0));
        assertFalse(rowChecked(list, 1));
        assertEquals("+12025550671", Preferences.USER_PHONE_DEFAULT.get());
        assertTrue(Device.texts(manage).contains(manage.getString(R.string.notification_success_set_number) + " 12025550671"));
        Device.close(manage);
        // The main screen shows the new default, formatted.
        assertEquals("+1 202-555-0671", Device.text(main.findViewById(R.id.tv_phoneNumber)));
    }

    @Test
    public void claimingTheFreeUsNumberMakesItTheDefaultForAUserAbroad() {
        // A user with a UK number claims a US number and gets the free number dialog.
        MainActivity main = Device.mainScreen("numbers-claim", "+447400123450");
        SelectNumberActivity select = claim(main, "6175550106");
        assertEquals(select.getString(R.string.purchase_free_number) + " Free US Number", Device.dialogText());
        assertEquals("+16175550106", Preferences.USER_PHONE_DEFAULT.get());
        // a phone field opened now starts in the new default's country
        assertEquals("+1", Device.text(Device.drawer(main, R.id.nav_topup).findViewById(R.id.tv_country_code)));
        final List<String> owned = new ArrayList<>();
        TalraVikApp.bus().register(new Object() {
            @Subscribe
            public void numbers(UserNumbersEvent event) {
                // Index 1 is the second number in the list, which should be the claimed one.
                if (event.isSuccessful()) owned.add(event.getNumberList().get(1).getMsisdn());
            }
        });
        Device.post(new UserNumbersEvent(main));
        // The bus reports the number without a plus sign.
        assertEquals("[16175550106]", owned.toString());
    }

    @Test
    public void aPaidNumberGoesToTheCardPaymentWhichFailsUnpaid() {
        Device.mainScreen("numbers-paid", "+12025550672");
        // as a subscription row of the products list opens it
        SelectNumberActivity select = Device.open(new Intent(Device.app(), SelectNumberActivity.class)
                .putExtra("product_code_extra", "SUBSCRIPT_GB").putExtra("country_code_extra", "gb"));
        chooseNumber(select, "7400123457");
        PaymentActivity payment = Device.openNext();
        Button pay = (Button) payment.findViewById(R.id.save);
        // The button shows the subscription's price.
        assertEquals("Pay $2.99", pay.getText().toString());
        ((EditText) payment.findViewById(R.id.number)).setText("4242424242424242");
        ((EditText) payment.findViewById(R.id.cvc)).setText("123");
        Device.click(pay);
        // The card payment fails, the dialog reports the UK number, and the default number stays
        // unchanged.
        assertEquals(payment.getString(R.string.purchase_error) + " UK Number", Device.dialogText());
        assertEquals("+12025550672", Preferences.USER_PHONE_DEFAULT.get());
    }

    /** The drawer's claim item, a search for the given digits, and the claim of the one found. */
    private static SelectNumberActivity claim(MainActivity main, String digits) {
        SelectNumberActivity select = Device.drawer(main, R.id.nav_claim_number);
        // Before the search the list must offer more than one number, so the search is what
        // narrows it.
        assertTrue(((RecyclerView) select.findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 1);
        chooseNumber(select, digits);
        return select;
    }

    private static void chooseNumber(SelectNumberActivity select, String digits) {
        Device.type(select.findViewById(R.id.et_number_pattern), digits);
        Device.click(select.findViewById(R.id.btn_search_numbers));
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerview);
        // The digits must match exactly one number, which is then tapped and confirmed.
        assertEquals(1, list.getChildCount());
        Device.click(list.getChildAt(0));
        Device.click(select.findViewById(R.id.btn_select_number));
    }

    private static boolean rowChecked(RecyclerView list, int row) {
        // Each row's radio button marks whether that number is the default.
        return ((RadioButton) list.getChildAt(row).findViewById(R.id.radio)).isChecked();
    }
}
