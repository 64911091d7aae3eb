/*
 * Main screen with a navigation drawer, a credits label and a content frame. Content fragments are
 * created once per key, kept in a map and reused by loadContent, with the home fragment shown
 * first. Drawer items either open other activities, post logout or offerwall events on the app
 * bus, or fall through to loadContent. A credits event from the bus refreshes the label, and a
 * hidden variables screen is reached by long-pressing the toolbar.
 */
package com.talravik.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fyber.ads.ofw.OfferWallActivity;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.events.LogoutEvent;
import com.talravik.app.events.SetUpSDKEvent;
import com.talravik.app.events.UserSyncDataEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.util.StatisticsUtil;
import com.talravik.app.view.fragment.HomeFragment;
import com.talravik.app.view.fragment.VariablesFragment;
import com.talravik.app.view.util.NavHeaderUser;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * Main screen with the navigation drawer and the user's credits.
 *
 */
public class MainActivity extends BaseActivity {

	/**
	 * The toolbar long-press count must exceed this, so the variables screen opens from the second
	 * long press onward, and only for a user email containing "qatester".
	 */
	private static final int EASTER_EGG_TRIES = 1;
	// Content id of the hidden variables screen
	private static final int VARIABLES_FRAGMENT = -13;

	/**
	 * Key of the content shown last; 0 until the first loadContent call, so the first request for
	 * home always goes ahead.
	 */
	private int currentFragmentId = 0;
	/**
	 * Keeps one fragment instance per content key, so coming back to a section reuses the same
	 * fragment instead of building a new one.
	 */
	private Map<Integer, Fragment> retainedFragments = new HashMap<Integer, Fragment>(0);

	private DrawerLayout mDrawerLayout;
	MenuItem activeMenuItem;

	private FrameLayout mContent;
	TextView tvUserCredits;
	/**
	 * Counts toolbar long presses and is reset to 0 in onResume, so the presses have to happen
	 * within one visit to this screen.
	 */
	private int easterEggVariables = 0;

	@Bind(R.id.nav_header_user)
	NavHeaderUser navHeaderUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_OPEN_APP);

		ButterKnife.bind(this);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		tvUserCredits = (TextView) findViewById(R.id.tv_user_credits);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

		toolbar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				easterEggVariables++;
				if (easterEggVariables > EASTER_EGG_TRIES) {
					if (Preferences.USER_EMAIL.get().contains("qatester"))
						loadContent(VARIABLES_FRAGMENT, true);
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		if (navigationView != null) {
			setupDrawerContent(navigationView);
		}

		mContent = (FrameLayout) findViewById(R.id.main_activity_content);
		if (mContent != null) {
			// Home is loaded without history, so it is the bottom of the content back stack.
			loadContent(R.id.home, false);
		}

		TalraVikApp.bus().post(new UserSyncDataEvent(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		easterEggVariables = 0;

		// The label is refreshed on every resume from the stored total, which covers changes made
		// while other screens were open.
		tvUserCredits.setText(Preferences.REMOTE_TOTAL_CREDITS.get());

		navHeaderUser.updateFlagPhone();
		navHeaderUser.updateText();
	}

	@Subscribe
	public void updateCredits(CreditsEvent creditsEvent) {
		// Only the UPDATED status changes the label; any other status is ignored.
		switch (creditsEvent.getStatus()) {
			case CreditsEvent.UPDATED: {
				tvUserCredits.setText(Preferences.REMOTE_TOTAL_CREDITS.get());
				break;
			}
		}
	}

	private void setupDrawerContent(NavigationView navigationView) {

		// Keeps a reference to the activity for building intents, because inside the anonymous
		// listener "this" means the listener.
		final MainActivity activity = this;

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem) {

				switch (menuItem.getItemId()) {

				case R.id.nav_logout:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_LOGOUT);
					TalraVikApp.bus().post(new LogoutEvent(MainActivity.this));
					// The bus is posted to before finishing, so subscribers receive the logout
					// event while this activity is still alive.
					MainActivity.this.finish();
					break;
				case R.id.nav_help:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_HELP);
					startActivity(new Intent(activity, HelpActivity.class));
					// Help returns at once, so its item is not marked checked and the drawer is
					// not closed by this handler.
					return true;
				case R.id.nav_settings:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_SETTINGS);
					startActivity(new Intent(activity, SettingsActivity.class));
					break;
				case R.id.nav_claim_number:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_CLAIM_NUMBER);
					Intent selectNumberIntent = new Intent(getBaseContext(), SelectNumberActivity.class);
					selectNumberIntent.putExtra("product_code_extra", "SUBSCRIPT_US_FREE");
					selectNumberIntent.putExtra("country_code_extra", "us");
					startActivity(selectNumberIntent);
					break;
				case R.id.nav_fyber:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_OFFERWALL);
					TalraVikApp.bus().post(new SetUpSDKEvent(MainActivity.this, SetUpSDKEvent.OFFERWALL));
					startActivity(new Intent(activity, OfferWallActivity.class));
					break;
				case R.id.nav_manage:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_MANAGE_NUMBERS);
					startActivity(new Intent(activity, ManageNumbersActivity.class));
					break;
				case R.id.nav_share:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_SHARE_EARN);
					startActivity(new Intent(activity, ShareToEarnCreditsActivity.class));
					break;
				case R.id.nav_topup:
					StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_SIDE_TOPUP);
					startActivity(new Intent(activity, CarrierReloadActivity.class));
					break;
				default:
					// Any item not listed above goes to loadContent; items with no fragment for
					// their id change nothing there.
					loadContent(menuItem.getItemId(), true);
					break;
				}
				// Update item visuals
				if (activeMenuItem != null) {
					activeMenuItem.setChecked(false);
				}
				activeMenuItem = menuItem;
				menuItem.setChecked(true);
				mDrawerLayout.closeDrawers();
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			mDrawerLayout.openDrawer(GravityCompat.START);
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		// Items other than home and settings are reported as not handled.
		return false;
	}

	private void loadContent(int newFragmentId, boolean keepHistory) {
		// Asking again for the content already shown does nothing; back may have left other content.
		if (currentFragmentId != newFragmentId
				|| getSupportFragmentManager().findFragmentById(R.id.main_activity_content) != retainedFragments.get(newFragmentId)) {
			Fragment fragment = retainedFragments.get(newFragmentId);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			if (fragment == null) {
				switch (newFragmentId) {
				case R.id.home:
					fragment = HomeFragment.newInstance();
					break;
				case VARIABLES_FRAGMENT:
					fragment = new VariablesFragment();
					break;
				default:
					// Ids with no known fragment commit the empty transaction and return before
					// the map, the back stack or currentFragmentId are touched.
					ft.commitAllowingStateLoss();
					return;
				}
			}

			retainedFragments.put(newFragmentId, fragment);
			ft.replace(R.id.main_activity_content, fragment);

			if (keepHistory) {
				// The fragment's simple class name labels the back stack entry; home loaded from
				// onCreate gets no entry.
				ft.addToBackStack(fragment.getClass().getSimpleName());
			}

			// Recorded before the commit, so the check at the top of loadContent compares against
			// this key on the next call.
			currentFragmentId = newFragmentId;

			ft.commit();
		}
	}
}
