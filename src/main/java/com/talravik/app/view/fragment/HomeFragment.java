/*
 * Builds the home screen as a five-tab pager: dialer, call log, contacts, messages and credits,
 * each with an icon drawable held by the adapter. When a page is selected, the pager listener
 * recolors the new and previous tab icons, records the new index in currentPosition and sends a
 * statistics event. The selected page index survives recreation through the VIEW_PAGER_INDEX
 * bundle key. Unread SMS events from the event bus place a shared NotificationIcon showing the
 * count on the messages tab.
 */
package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.talravik.app.R;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.events.UnreadMessageEvent;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.util.UiUtil;
import com.talravik.app.view.adaptor.ViewPagerAdapter;
import com.talravik.app.view.util.NotificationIcon;
import com.squareup.otto.Subscribe;

/**
 * Home page, Fragment
 * contains tabs
 */
public class HomeFragment extends BaseMainFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the pager index, and from which
     * onCreateView and onViewStateRestored read it back.
     */
    public static final String VIEW_PAGER_INDEX = "VIEW_PAGER_INDEX";
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    private ViewPager mViewPager;
    private ViewPagerAdapter mTabAdapter;
    private NotificationIcon notificationIcon;
    /**
     * Color resources for tab icons: the selected tab uses selectedIcon and the others use
     * notSelectedIcon.
     */
    int notSelectedIcon = R.color.md_grey_400;
    int selectedIcon = R.color.talravik_blue_bg;

    /**
     * Index of the tab whose icon currently has the selected color; onPageSelected reads it as the
     * previous tab before overwriting it.
     */
    private int currentPosition;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initializeMainFragment(view);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        mTabAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // Tabs are added in this order, so the dialer is index 0 and the messages tab is index 3,
        // the index handleUnreadMessageEvent relies on. Only the dialer icon starts in the
        // selected color, which matches currentPosition's initial value of 0.
        mTabAdapter.addFragment(new DialerFragment(), "icon_dialer",
                new IconDrawable(getActivity(), MaterialIcons.md_phone)
                        .colorRes(selectedIcon).actionBarSize());

        mTabAdapter.addFragment(new CallLogFragment(), "icon_call_log",
                new IconDrawable(getActivity(), MaterialIcons.md_history)
                        .colorRes(notSelectedIcon).actionBarSize());
        mTabAdapter.addFragment(ContactListFragment.newInstance(true), "icon_contacts",
                new IconDrawable(getActivity(), MaterialIcons.md_person_outline)
                        .colorRes(notSelectedIcon).actionBarSize());
        mTabAdapter.addFragment(new MessageFragment(), "icon_messages",
                new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_comment_outline)
                        .colorRes(notSelectedIcon).actionBarSize());
        mTabAdapter.addFragment(new CreditsFragment(), "icon_credits",
                new IconDrawable(getActivity(), MaterialCommunityIcons.mdi_coin)
                        .colorRes(notSelectedIcon).actionBarSize());

        mViewPager.setAdapter(mTabAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //hides softkeys if a keyboard is showing
                UiUtil.hideSoftInputKeyboard(getActivity(), getView());
            }

            // The previous position must be read before setCurrentPosition runs. For example,
            // moving from tab 0 to tab 2 colors icon 2 as selected, colors icon 0 as not selected,
            // and then stores 2.
            @Override
            public void onPageSelected(int position) {
                ((IconDrawable) mTabAdapter.getIcon(position)).colorRes(selectedIcon);
                ((IconDrawable) mTabAdapter.getIcon(getCurrentPosition())).colorRes(notSelectedIcon);
                setCurrentPosition(position);
                // Reports the selected tab's page title as a statistics event.
                StatisticsUtil.sendEvent(mTabAdapter.getPageTitle(position).toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // the tab layout can only be set up with the pager once it has been laid out
        if (ViewCompat.isLaidOut(tabLayout)) {
            tabLayout.setupWithViewPager(mViewPager);
        } else {
            // Otherwise waits for the first layout pass, runs the setup once, and removes the
            // listener so later layout changes do not repeat it.
            tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                    tabLayout.setupWithViewPager(mViewPager);
                    tabLayout.removeOnLayoutChangeListener(this);
                }
            });
        }


        // On recreation, jumps to the saved tab; onViewStateRestored does the same with the same
        // bundle.
        if (savedInstanceState != null) {
            int currentItem = savedInstanceState.getInt(VIEW_PAGER_INDEX);
            mViewPager.setCurrentItem(currentItem);
        }

        setupTabIcons();


        return view;
    }


    /**
     * Creates the single NotificationIcon that updateNotificationTabIcon reuses for every count
     * update.
     */
    private void setupTabIcons() {
        notificationIcon = new NotificationIcon(getActivity());
    }

    /**
     * Sets the count and the tab's adapter icon on the shared NotificationIcon, then installs it
     * as that tab's custom view; later calls update the same view instance.
     */
    private void updateNotificationTabIcon(int tabPosition, int unreadCount) {
        notificationIcon.setCount(unreadCount);
        notificationIcon.setIcon(mTabAdapter.getIcon(tabPosition));

        tabLayout.getTabAt(tabPosition).setCustomView(notificationIcon);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            int currentItem = savedInstanceState.getInt(VIEW_PAGER_INDEX);
            mViewPager.setCurrentItem(currentItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pager's current item, not currentPosition, before the base state is written.
        outState.putInt(VIEW_PAGER_INDEX, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    @Subscribe
    public void updateCredits(CreditsEvent creditsEvent) {
        // Passes credit events unchanged to the base fragment.
        super.updateCredits(creditsEvent);
    }

    @Subscribe
    public void handleUnreadMessageEvent(UnreadMessageEvent unreadMessageEvent) {
        // Only SMS-type unread events update a badge, and always on tab index 3, the messages tab;
        // other types are ignored.
        if (unreadMessageEvent.isSmsType()) {
            updateNotificationTabIcon(3, unreadMessageEvent.getCount());
        }
    }

}
