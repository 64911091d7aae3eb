/*
 * Robolectric tests of the lockscreen, run on a device freshly booted in setUp. screenOn sends the
 * screen-on broadcast and opens the lockscreen the app starts, or returns null. The tests check
 * its credits, news and ad pages, unlocking, and that it stays off during calls or after logout.
 * They also check the settings popup modes against the backend's stored value, and
 * ContentDistribution's refill and ordering rules using the stub Provider and Item classes at the
 * end of the file.
 */
package com.talravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.service.LockscreenService;
import com.talravik.app.view.activity.LockscreenActivity;
import com.talravik.app.view.activity.SettingsActivity;
import com.talravik.app.view.adaptor.ViewPagerAdapter;
import com.talravik.app.view.fragment.BlankContentFeedView;
import com.talravik.app.view.fragment.EarnedCreditsAnimatedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;
import us.talravik.contentfeed.ContentDistribution;
import us.talravik.contentfeed.ContentItem;
import us.talravik.contentfeed.ContentItemProvider;
import us.talravik.contentfeed.rss.RssContentItemProvider;

@RunWith(RobolectricTestRunner.class)
public class LockscreenTest {

    @Before
    public void setUp() {
        // Every test depends on this boot having run first; sign-up, launch and broadcasts all go
        // through Device.
        Device.boot();
    }

    @Test
    public void screenOnShowsCreditsNewsAndAdsOpensAnItemAndUnlockCloses() throws Exception {
        Device.signUp("fb-lock-feed", "Lena Lock", "lena.lock@example.com", "+12025550141");
        Device.launch();
        assertNotNull(Device.service(LockscreenService.class));
        // Sets the stored daily credits so the first page can be checked for exactly "25" below.
        Preferences.LOCAL_DAILY_CREDITS.set("25");

        // screenOn opens the activity from the intent the app started, so the screen_on extra
        // checked next is the app's own.
        LockscreenActivity lockscreen = screenOn();
        assertTrue(lockscreen.getIntent().getBooleanExtra("screen_on", false));
        assertTrue(Preferences.LOCAL_LOCKSCREEN_VISIBLE.getBoolean());
        VerticalViewPager pager = (VerticalViewPager) lockscreen.findViewById(R.id.content_pager);
        ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
        // Page 0 is the credits view; the scan below starts at 1 for this reason.
        assertTrue(pages.getItem(0) instanceof EarnedCreditsAnimatedView);
        assertEquals("25", Device.text(pages.getItem(0).getView().findViewById(R.id.earned_credits_tv)));

        // Swipes up until a news item of the local feed and a placeholder ad have shown.
        View news = null;
        View ad = null;
        // Each round jumps to the current last page, idles and scans pages 1 and up: a tv_title
        // view marks news, a tv_native_title view marks an ad. At most 100 rounds of 100 ms sleep
        // give loading about ten seconds of real time.
        for (int tries = 0; tries < 100 && (news == null || ad == null); tries++) {
            pager.setCurrentItem(pages.getCount() - 1, false);
            Device.idle();
            for (int i = 1; i < pages.getCount(); i++) {
                View page = pages.getItem(i).getView();
                if (page != null && page.findViewById(R.id.tv_title) != null) {
                    news = page;
                } else if (page != null && page.findViewById(R.id.tv_native_title) != null) {
                    ad = page;
                }
            }
            Thread.sleep(100);
        }
        assertNotNull(news);
        assertTrue(Device.text(ad.findViewById(R.id.tv_native_title)).startsWith("Placeholder ad"));
        String title = Device.text(news.findViewById(R.id.tv_title));

        Device.click(news.findViewById(R.id.tv_title));
        // The title click starts an ACTION_VIEW intent; its URL is fetched for real and must carry
        // the same title in an h1.
        Intent open = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(fetch(open.getDataString()).contains("<h1>" + title + "</h1>"));

        // The visible flag is checked only after Device.close, so it is expected to clear as the
        // activity is torn down, not at the click itself.
        lockscreen.findViewById(R.id.tv_lockscreen_unlock).performClick();
        assertTrue(lockscreen.isFinishing());
        Device.close(lockscreen);
        assertFalse(Preferences.LOCAL_LOCKSCREEN_VISIBLE.getBoolean());
    }

    @Test
    public void noLockscreenDuringACallOrAfterLogout() {
        Device.signUp("fb-lock-call", "Carl Call", "carl.call@example.com", "+12025550142");
        Device.launch();
        AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
        // Both MODE_IN_CALL and MODE_IN_COMMUNICATION suppress the lockscreen; only MODE_NORMAL
        // lets it open.
        audio.setMode(AudioManager.MODE_IN_CALL);
        assertNull(screenOn());
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        assertNull(screenOn());
        audio.setMode(AudioManager.MODE_NORMAL);
        LockscreenActivity lockscreen = screenOn();
        assertNotNull(lockscreen);
        // Closed before logout so the last screenOn is judged on logout alone.
        Device.close(lockscreen);

        Device.logOut();
        assertNull(screenOn());
    }

    @Test
    public void settingsModeOffStopsTheLockscreenAndNoAdsModeShowsBlankPages() throws Exception {
        Device.signUp("fb-lock-mode", "Mona Mode", "mona.mode@example.com", "+12025550143");
        Device.launch();
        // The settings activity stays open across every chooseMode call; each call reopens the
        // popup from its row.
        SettingsActivity settings = Device.open(new Intent(Device.app(), SettingsActivity.class));
        assertEquals(settings.getString(R.string.lockscreen_enabled), Device.text(settings.findViewById(R.id.tv_lockscreen_subtitle)));

        chooseMode(settings, R.id.lockscreen_disabled);
        // Backend values seen here: 0 for disabled, 2 for no ads, 1 for enabled; the local
        // REMOTE_LOCKSCREEN preference mirrors them as strings.
        assertEquals(0, serverLockscreenStatus());
        assertEquals("0", Preferences.REMOTE_LOCKSCREEN.get());
        assertNull(screenOn());

        chooseMode(settings, R.id.lockscreen_disable_ads);
        assertEquals(2, serverLockscreenStatus());
        assertEquals(settings.getString(R.string.lockscreen_sponsored_ads), Device.text(settings.findViewById(R.id.tv_lockscreen_subtitle)));
        LockscreenActivity lockscreen = screenOn();
        VerticalViewPager pager = (VerticalViewPager) lockscreen.findViewById(R.id.content_pager);
        // Jumping to the last page adds pages, and the count check makes sure more than page 0 is
        // tested.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Device.idle();
        ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
        assertTrue(pages.getCount() > 1);
        for (int i = 0; i < pages.getCount(); i++) {
            // In no-ads mode even page 0 is blank, unlike the credits page in normal mode.
            assertTrue(pages.getItem(i) instanceof BlankContentFeedView);
        }
        Device.close(lockscreen);

        chooseMode(settings, R.id.lockscreen_enabled);
        assertEquals(1, serverLockscreenStatus());
        assertEquals("1", Preferences.REMOTE_LOCKSCREEN.get());
    }

    @Test
    public void aTypeWithNothingValidLeftRefills() {
        ContentDistribution distribution = new ContentDistribution();
        Provider news = new Provider("news");
        Provider ads = new Provider("ads");
        // registerProvider returns the distribution, so calls chain; each registration refills
        // once, hence one refill before any item is added.
        distribution.registerProvider(news).registerProvider(ads);
        assertEquals(1, news.refills);
        Item first = new Item("news", 20, 3, true);
        Item second = new Item("news", 20, 3, true);
        distribution.addContentItem(first);
        distribution.addContentItem(second);
        distribution.addContentItem(new Item("ads", 10, 6, false));

        // The expired ad is skipped and its type refills; news still holds a valid item.
        assertSame(first, distribution.getNextItem());
        assertEquals(1, news.refills);
        assertEquals(2, ads.refills);
        // The last news item goes: news refills too.
        assertSame(second, distribution.getNextItem());
        assertEquals(2, news.refills);
        // Nothing valid left: nothing to show, and every type refills again.
        assertNull(distribution.getNextItem());
        assertEquals(3, news.refills);
        assertEquals(4, ads.refills);
    }

    @Test
    public void theLeastShownPriorityGoesNextAndOnlyItsTypeHearsOfIt() {
        ContentDistribution distribution = new ContentDistribution();
        Provider news = new Provider("news");
        Provider ads = new Provider("ads");
        distribution.registerProvider(news).registerProvider(ads);
        for (int i = 0; i < 4; i++) {
            distribution.addContentItem(new Item("news", 20, 3, true));
            distribution.addContentItem(new Item("ads", 10, 6, true));
        }
        // Shown weight per priority: an ad (6) is worth two news items (3 each); a tie goes to
        // the lower priority number.
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            order.append(distribution.getNextItem().getType()).append(' ');
        }
        // Trace with shown weight per priority, both starting at 0: tie, priority 10 wins, ads 6;
        // news 3, then 6; tie, ads 12; news 9, then 12. Each shown item is reported to its own
        // type only: news 4, ads 2.
        assertEquals("ads news news ads news news ", order.toString());
        assertEquals(4, news.consumed);
        assertEquals(2, ads.consumed);
    }

    @Test
    public void theNewsFeedRefillsOnlyWhenFewOfItsItemsAreLeft() throws Exception {
        final CountDownLatch fourItems = new CountDownLatch(4);
        ContentDistribution distribution = new ContentDistribution() {
            @Override
            public synchronized void addContentItem(ContentItem contentItem) {
                super.addContentItem(contentItem);
                fourItems.countDown();
            }
        };
        // A one-element array lets the anonymous class change the count from inside its method.
        final int[] refills = {0};
        distribution.registerProvider(new RssContentItemProvider() {
            @Override
            public void refill() {
                refills[0]++;
                super.refill();
            }
        });
        // Waits up to ten seconds for four items from the local feed.
        assertTrue(fourItems.await(10, TimeUnit.SECONDS));
        // Four news items of the local feed: the second shown leaves fewer than three.
        assertNotNull(distribution.getNextItem());
        // The 1 here is the registration's refill: taking one of four leaves three, which does not
        // refill; the next take leaves two and does.
        assertEquals(1, refills[0]);
        assertNotNull(distribution.getNextItem());
        assertEquals(2, refills[0]);
    }

    /**
     * Turns the screen on and opens the lockscreen if the app started it, or returns null.
     */
    private static LockscreenActivity screenOn() {
        // Idling lets the broadcast run before the started-activity queue is read.
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Device.idle();
        Intent intent;
        // Drains the queue, skipping other started activities, and opens only the first
        // LockscreenActivity found.
        while ((intent = shadowOf(Device.app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(LockscreenActivity.class.getName())) {
                return Device.open(intent);
            }
        }
        return null;
    }

    private static void chooseMode(Activity settings, int item) {
        Device.click(settings.findViewById(R.id.ll_lockscreen));
        // Picks the mode item by id from the popup the row click opened, then idles so the change
        // reaches the backend before callers query it.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        Device.idle();
    }

    private static String fetch(String url) throws Exception {
        try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The "\\A" delimiter matches only at input start, so next() returns the whole body;
            // an empty body throws NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /**
     * The lockscreen mode the backend holds for the logged-in user, as its user-data sync tells.
     */
    private static int serverLockscreenStatus() {
        // Posts the stored user id and reads result.settings.is_lockscreen_active from the reply.
        JsonObject answer = Device.api("/api/user/sync-data", "{\"user_id\":\"" + Preferences.USER_ID.get() + "\"}");
        return answer.getAsJsonObject("result").getAsJsonObject("settings").get("is_lockscreen_active").getAsInt();
    }

    /**
     * Counts refill and consumption calls instead of loading anything; its type string pairs it
     * with the Items of the same type.
     */
    private static class Provider extends ContentItemProvider {
        private final String type;
        int refills;
        int consumed;

        Provider(String type) {
            this.type = type;
        }

        @Override
        public void refill() {
            refills++;
        }

        @Override
        public void notifyContentConsumption() {
            consumed++;
        }

        @Override
        public String getType() {
            return type;
        }
    }

    /**
     * A fixed item: priority orders ties (lower number first), weight is what one showing adds to
     * its priority's total, and valid decides if it can be shown.
     */
    private static class Item implements ContentItem {
        private final String type;
        private final int priority;
        private final int weight;
        private final boolean valid;

        Item(String type, int priority, int weight, boolean valid) {
            this.type = type;
            this.priority = priority;
            this.weight = weight;
            this.valid = valid;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public int getWeight() {
            return weight;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public boolean isValid() {
            return valid;
        }
    }
}
