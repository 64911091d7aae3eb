/*
 * Builds a vertical feed that grows one content page at a time and opens links posted on the event
 * bus. onCreateView first adds an earn-credits page to the pager adapter when the daily credits
 * preference is set, then adds the first content page. initialPosition records that offset. A page
 * change listener appends the next content page whenever the last page is scrolled, turning the
 * pager position into a content index by subtracting the offset. A fading hint text loops to
 * prompt swiping, and openLink starts a view intent for each OpenUrlEvent.
 */
package com.talravik.app.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import butterknife.Bind;

import com.talravik.app.R;
import com.talravik.app.events.OpenUrlEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.ContentFeedUtil;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.adaptor.ViewPagerAdapter;
import com.squareup.otto.Subscribe;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class ContentFeedFragment extends BaseFragment {

	private ViewPagerAdapter feedAdapter;

	@Bind(R.id.it_swype_more_content)
	TextView itSwypeMoreContent;

	@Bind(R.id.content_pager)
	VerticalViewPager viewPager;

	private Handler contentHandler;

	/**
	 * 1 when the credits page takes position 0, otherwise 0. It is subtracted from pager positions
	 * to get content indices.
	 */
	private int initialPosition = 0;
	/**
	 * The pager keeps up to 12 pages alive on each side of the current one, so pages scrolled past
	 * are not rebuilt.
	 */
	private int OFF_SCREEN_PAGE_LIMIT = 12;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.fragment_content_feed, container, false);

		initializeFragment(mView);


		feedAdapter = new ViewPagerAdapter(getChildFragmentManager());
		if (Preferences.LOCAL_DAILY_CREDITS.get() != null){
			feedAdapter.addFragment(ContentFeedUtil.fetchEarnCreditsAnimation(getActivity()), null);
			initialPosition = 1;
		}
		feedAdapter.addFragment(ContentFeedUtil.fetchContent(0, getActivity()),null);

		viewPager.setAdapter(feedAdapter);
		viewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Append more content once the last page is reached
				if (position == feedAdapter.getCount() - 1) {
					// The new page's content index skips the credits page. With that page present,
					// the last page at position 3 holds index 2, so the new page gets index 3.
					feedAdapter.addFragment(ContentFeedUtil.fetchContent(position + 1 - initialPosition, getActivity()), null);
					// The pager only sees the new page count after this call. Because the count
					// grows at once, further scroll callbacks at the same position fail the check,
					// so each last page triggers one append.
					feedAdapter.notifyDataSetChanged();
					// Sent once for each page appended.
					StatisticsUtil.sendEvent("lockscreen_slide_content");

				}

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		contentHandler = new Handler() {
			boolean received = false;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		Animation anim = new AlphaAnimation(0f, 1f);


		// The hint fades from invisible to opaque over one second and back, repeating without end
		// after a 20 ms start offset.
		anim.setDuration(1000);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);

		itSwypeMoreContent.startAnimation(anim);


		return mView;
	}

	@Subscribe
	public void openLink(OpenUrlEvent urlEvent) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The URL string is parsed as it is, and the intent is started from the event's Context
		// rather than from this fragment's activity.
		intent.setData(Uri.parse(urlEvent.getUrl()));
		urlEvent.getContext().startActivity(intent);
	}


	private class ContentSelector implements Runnable {
		@Override
		public void run() {
		}
	}
}
