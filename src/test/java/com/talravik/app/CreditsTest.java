/*
 * Robolectric tests that drive the app's credits screens the way a user does, through Device. Each
 * test first signs up a new user against the backend replacement and opens the main screen. It
 * then taps through the earn, buy and top-up screens and checks the dialog messages and the
 * balance. The private helpers chain together: checkout leads into pay, and topupOptions leads
 * through enterNumber to option. AsyncTasks wait on a paused executor that only enterNumber
 * drains, so only the top-up number check runs its background work here.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fyber.ads.ofw.OfferWallActivity;
import com.stripe.android.Stripe;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.payments.views.activity.PaymentActivity;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.CarrierReloadActivity;
import com.talravik.app.view.activity.MainActivity;
import com.talravik.app.view.activity.PurchaseProductsActivity;
import com.talravik.app.view.activity.SelectCountryActivity;
import com.talravik.app.view.activity.ShareToEarnCreditsActivity;
import com.talravik.app.view.activity.TopupConfirmActivity;
import com.talravik.app.view.activity.WatchVideosActivity;
import com.talravik.app.view.util.TalraVikRadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    /** Runs the app's AsyncTasks when the test lets it, off the main thread as a device does. */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Runs before the override below, because boot resets the tracked services and activities,
        // Stripe's paid flag and the backend URLs for the app the runner has just created.
        Device.boot();
        // Queues every AsyncTask on background until runAll is called, so the test decides when
        // the background work happens.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void creditsTabShowsWaysToEarnAndBuyAndRatesForTheChosenCountry() {
        View tab = creditsTab(Device.mainScreen("credits-rates", "+12025550681"));
        for (String row : new String[]{"Ways to Earn Credits", "Complete offers", "Watch a video", "Share with friends",
                "Purchase Products", "Buy credits"}) {
            // Device.row scrolls lists and throws an AssertionError when nothing shows the text,
            // so this loop is itself the check.
            Device.row(tab, row);
        }
        // The values read in the order sms, landline, mobile, as rates() joins them.
        assertEquals("[50 sms, 100 mins, 100 mins]", rates(tab));
        // Saved so the test can show that browsing another country's rates leaves the stored local
        // rates alone.
        String cached = Preferences.LOCAL_COUNTRY_RATES.get();

        tab.findViewById(R.id.cv_country_flag_selector).performClick();
        SelectCountryActivity countries = Device.openNext();
        Device.type(countries.findViewById(R.id.et_search_bar), "United Kingdom");
        // The search leaves the matching country as the first row.
        Device.click(((RecyclerView) countries.findViewById(R.id.recyclerview)).getChildAt(0));
        assertEquals("[25 sms, 50 mins, 20 mins]", rates(tab));
        // Only the shown rates change; the cached local rates stay those of the user's own
        // country.
        assertEquals(cached, Preferences.LOCAL_COUNTRY_RATES.get());
        assertTrue(cached.contains("\"sms_credits\":\"2\""));
    }

    @Test
    public void buyingCreditsByCardEndsInTheFailedPaymentNotice() {
        // boot reset Stripe to unpaid, so this card payment is refused.
        PaymentActivity payment = checkout(Device.mainScreen("credits-unpaid", "+12025550682"));
        assertEquals("Pay $4.99", ((Button) payment.findViewById(R.id.save)).getText().toString());
        pay(payment);
        assertEquals("Purchase failed: 550 Credits", Device.dialogText());
        // The refused payment leaves the sign-up balance of 100 unchanged.
        assertEquals("100", credits());
    }

    @Test
    public void aPaidCardPurchaseAddsTheCredits() {
        MainActivity main = Device.mainScreen("credits-paid", "+12025550683");
        PaymentActivity payment = checkout(main);
        // Set after the payment screen opened and before the card is submitted.
        Stripe.setPaid(true);
        pay(payment);
        assertEquals("Purchase complete: 550 Credits", Device.dialogText());
        // 100 + 550 = 650, and the main screen's label shows the same refreshed balance.
        assertEquals("650", credits());
        assertEquals("650", Device.text(main.findViewById(R.id.tv_user_credits)));
    }

    @Test
    public void toppingUpANumberWithCreditsLowersTheBalance() {
        TopupConfirmActivity confirm = topupOptions(Device.mainScreen("credits-topup", "+2348031234561"), "8031234562");
        assertEquals("[$500, $1000, $2000]", Device.texts(confirm.findViewById(R.id.f_creadit_reload_radio_group)).toString());
        // option picks the radio button whose id equals its position, so 0 is the $500 option.
        option(confirm, 0);
        Device.click(confirm.findViewById(R.id.credit_btn));
        assertEquals("Your top-up is complete.", Device.dialogText());
        // Read without posting CreditsEvent, so this is the value the top-up flow itself stored.
        assertEquals("10", Preferences.REMOTE_TOTAL_CREDITS.get());
    }

    @Test
    public void topUpsTheScreenOrTheServerRefuse() {
        MainActivity main = Device.mainScreen("credits-refused", "+4915212345678");
        CarrierReloadActivity reload = Device.drawer(main, R.id.nav_topup);
        // A three-digit number gets the refusal as a dialog.
        enterNumber(reload, "123");
        assertEquals("Please enter a valid prepaid number.", Device.dialogText());
        enterNumber(reload, "15112345679");
        // A longer number typed under the wrong country gets the same message shown on the screen
        // instead.
        assertTrue(Device.texts(reload).contains("Please enter a valid prepaid number."));

        reload.findViewById(R.id.sp_country).performClick();
        SelectCountryActivity countries = Device.openNext();
        Device.type(countries.findViewById(R.id.et_search_bar), "Nigeria");
        Device.click(((RecyclerView) countries.findViewById(R.id.recyclerview)).getChildAt(0));
        // After the country changes, the same kind of national number goes through to the options
        // screen.
        enterNumber(reload, "8031234564");
        TopupConfirmActivity confirm = Device.openNext();
        option(confirm, 0);
        Device.click(confirm.findViewById(R.id.credit_btn));
        // The second tap costs more than the 10 credits left after the first, so the server
        // refuses it.
        Device.click(confirm.findViewById(R.id.credit_btn));
        assertEquals("Not enough credits for this top-up", Device.dialogText());
        assertEquals("10", credits());
    }

    @Test
    public void toppingUpByCardGoesThroughThePayment() {
        TopupConfirmActivity confirm = topupOptions(Device.mainScreen("credits-card", "+2348031234565"), "8031234566");
        option(confirm, 1);
        // The card path finishes the options screen as it opens the payment screen.
        confirm.findViewById(R.id.debit_btn).performClick();
        PaymentActivity payment = Device.openNext();
        assertTrue(confirm.isFinishing());
        assertEquals("Pay NGN1000.00", ((Button) payment.findViewById(R.id.save)).getText().toString());
        pay(payment);
        // Stripe is still unpaid here, so the first attempt fails and the second one, made after
        // setPaid, succeeds.
        assertEquals("Purchase failed: 1000 TopUp", Device.dialogText());

        Stripe.setPaid(true);
        pay(payment);
        assertEquals("Your top-up is complete.", Device.dialogText());
        // A top-up paid by card leaves the balance at 100.
        assertEquals("100", credits());

        // An amount with a decimal part goes to the card payment too.
        confirm = Device.open(new Intent(Device.app(), TopupConfirmActivity.class).putExtra("destination_currency", "NGN")
                .putExtra("json", "{\"products\":[{\"skuid\":\"NG-7\",\"local_info_amount\":\"7.5\",\"retail_price\":\"2\",\"has_enough_credits\":1}]}"));
        // Even with has_enough_credits set to 1, the debit button still leads to a card payment,
        // and 7.5 is shown with two decimals.
        option(confirm, 0);
        confirm.findViewById(R.id.debit_btn).performClick();
        assertEquals("Pay NGN7.50", ((Button) Device.openNext().findViewById(R.id.save)).getText().toString());
    }

    @Test
    public void theOfferWallOpensOnceFyberIsSetUp() {
        View tab = creditsTab(Device.mainScreen("credits-offers", "+12025550684"));
        Device.row(tab, "Complete offers").performClick();
        Activity offers = Device.openNext();
        assertTrue(offers instanceof OfferWallActivity);
        // With nothing set up to serve offers, the wall opens and shows its empty message.
        assertTrue(Device.texts(offers).contains("No offers are available right now."));
    }

    @Test
    public void watchingAVideoSaysCreditsAreProcessedOrThatNoneAreLeft() {
        View tab = creditsTab(Device.mainScreen("credits-video", "+12025550685"));
        Device.row(tab, "Watch a video").performClick();
        WatchVideosActivity videos = Device.openNext();
        Button watch = (Button) videos.findViewById(R.id.btn_watch_video);
        assertTrue(watch.isEnabled());
        assertEquals(videos.getString(R.string.watch_video_ready), watch.getText().toString());
        Device.click(watch);
        // The processing text and the error dialog tagged "error" both appear after a single tap.
        assertTrue(Device.texts(videos).contains(videos.getString(R.string.watch_video_processing_credits)));
        DialogFragment error = (DialogFragment) videos.getSupportFragmentManager().findFragmentByTag("error");
        assertNotNull(error);
        assertEquals("Sorry we ran out of credits. Try again tomorrow.",
                ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());

        // The user leaves the screen while its video plays: the report reaches no closed screen.
        ActivityController<WatchVideosActivity> left = Robolectric.buildActivity(WatchVideosActivity.class).setup();
        Device.idle();
        left.get().findViewById(R.id.btn_watch_video).performClick();
        // The activity is destroyed while the video's report is still pending.
        left.pause().stop().destroy();
        // Device.idle throws if any thread crashed meanwhile, so this line is the check that the
        // late report is harmless.
        Device.idle();
    }

    @Test
    public void sharingEarnsCredits() {
        MainActivity main = Device.mainScreen("credits-share", "+12025550686");
        ShareToEarnCreditsActivity share = Device.drawer(main, R.id.nav_share);
        Device.click(share.findViewById(R.id.btn_share_facebook));
        assertTrue(Device.texts(share).contains("Thanks for sharing! You earned 10 Credits"));
        // 100 + 10 = 110 after the share.
        assertEquals("110", credits());
    }

    /**
     * Expects exactly three products and buys the second one (index 1), the $4.99 pack of 550
     * credits.
     */
    private static PaymentActivity checkout(MainActivity main) {
        Device.row(creditsTab(main), "Buy credits").performClick();
        PurchaseProductsActivity products = Device.openNext();
        RecyclerView list = (RecyclerView) products.findViewById(R.id.recyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(1).findViewById(R.id.tv_buy_action_btn).performClick();
        return Device.openNext();
    }

    private static void pay(PaymentActivity payment) {
        ((EditText) payment.findViewById(R.id.number)).setText("4242424242424242");
        ((EditText) payment.findViewById(R.id.cvc)).setText("123");
        // Device.click also runs idle, so the payment result has arrived by the time the test
        // reads the dialog.
        Device.click(payment.findViewById(R.id.save));
    }

    /** The drawer's top-up item, the number typed after the user's own country prefix, the check. */
    private TopupConfirmActivity topupOptions(MainActivity main, String number) {
        CarrierReloadActivity reload = Device.drawer(main, R.id.nav_topup);
        enterNumber(reload, number);
        return Device.openNext();
    }

    /**
     * Shared by the refused-number cases and topupOptions; the number check runs as an AsyncTask
     * on the paused executor.
     */
    private void enterNumber(CarrierReloadActivity reload, String number) {
        ((EditText) reload.findViewById(R.id.et_main_text)).setText(number);
        Device.click(reload.findViewById(R.id.f_carrier_reload_add_credit));
        // Runs the queued check off the main thread; the idle after it then delivers the result
        // and any activity it starts.
        background.runAll();
        Device.idle();
    }

    private static void option(TopupConfirmActivity confirm, int position) {
        // The search is scoped to the group, so the radio buttons must carry ids 0 to n-1.
        Device.click(((TalraVikRadioGroup) confirm.findViewById(R.id.f_creadit_reload_radio_group)).findViewById(position));
    }

    /** The balance the server holds, as the app refreshes it. */
    private static String credits() {
        // The event makes the app fetch the balance, and post idles until the preference is
        // updated.
        Device.post(new CreditsEvent());
        return Preferences.REMOTE_TOTAL_CREDITS.get();
    }

    private static View creditsTab(MainActivity main) {
        // The credits page is tab index 4.
        Device.tab(main, 4);
        // Climbs two levels from the rates card to the page root that holds the earn and buy rows.
        return (View) main.findViewById(R.id.cv_country_rates).getParent().getParent();
    }

    /**
     * Formats the three rate labels like a list, so each test compares them with a single string.
     */
    private static String rates(View tab) {
        return "[" + ((TextView) tab.findViewById(R.id.tv_sms_credits)).getText() + ", "
                + ((TextView) tab.findViewById(R.id.tv_landline_credits)).getText() + ", "
                + ((TextView) tab.findViewById(R.id.tv_mobile_credits)).getText() + "]";
    }
}
