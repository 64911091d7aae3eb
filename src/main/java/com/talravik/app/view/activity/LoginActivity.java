/*
 * Sends a user already marked as logged in straight on to the loading screen; otherwise it shows
 * the login screen, with a three-page image tour, a radio-button page indicator and a caption
 * above a fragment container that starts with the login form. Status codes arriving as LoginEvent
 * on the app bus open or close a progress dialog, switch to the phone confirmation fragment, move
 * on to the main screen, or post an error notice. Showing any later fragment animates the
 * container's weight sum down to 0.25 and hides the tour, and back pops that fragment and animates
 * the sum back to 1.
 */
package com.talravik.app.view.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.messenger.service.XmppService;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.service.GoogleMessagingRegistrationService;
import com.talravik.app.service.LockscreenService;
import com.talravik.app.service.PortSipService;
import com.talravik.app.view.adaptor.ViewPagerAdapter;
import com.talravik.app.view.fragment.BaseFragment;
import com.talravik.app.view.fragment.ConfirmPhoneNumberFragment;
import com.talravik.app.view.fragment.ImageViewFragment;
import com.talravik.app.view.fragment.LoginFragment;
import com.squareup.otto.Subscribe;

/**
 * Where the user will register or login.
 *
 */
public class LoginActivity extends BaseActivity implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * Milliseconds, used for the weight-sum animations and for the tour fade-out.
	 */
	public static final int ANIMATION_DURATION = 1000;

	private LoginFragment loginFragment;

	@Bind(R.id.login_fragment_container)
	FrameLayout loginFragmentContainer;

	@Bind(R.id.ll_fragment_container)
	LinearLayout llFragmentContainer;

	@Bind(R.id.toolbar)
	Toolbar toolbar;
	
	@Bind(R.id.vp_tour_talravik)
	ViewPager vpTourTalravik;
	
	@Bind(R.id.rg_page_indicator)
	RadioGroup rgPageIndicator;
	
	@Bind(R.id.tv_login_screen_desc)
	TextView tvLoginScreenDesc;

	/**
	 * Stays null until the first status 1 event creates a dialog in openProgress.
	 */
	ProgressDialog barProgressDialog;
	ProgressDialog progressDialog;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// sdk init
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		
		// already logged in ?
		if (Preferences.FLAG_LOGGED_IN.getBoolean()) {
			openMainActivity();
		}
		else {
			
			// we are not logged in..
			setContentView(R.layout.activity_login);
			ButterKnife.bind(this);
			loginFragment = new LoginFragment();
			// The first fragment goes on the back stack too, which is why onBackPressed treats a
			// count of one as the first page.
			loadFragment(loginFragment, false, true);
		
			Bundle params = new Bundle();
			params.putBoolean("expedited", true);
			params.putBoolean("force", true);
		
			ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
			
			viewPagerAdapter.addFragment(ImageViewFragment.getInstance(R.drawable.screens_home_black), "1");
			viewPagerAdapter.addFragment(ImageViewFragment.getInstance(R.drawable.screens_number_black), "2");
			viewPagerAdapter.addFragment(ImageViewFragment.getInstance(R.drawable.screens_top_black), "3");
			
			vpTourTalravik.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					
					((RadioButton)rgPageIndicator.getChildAt(position)).toggle();
									
					// The caption is looked up by name, so page 0 shows the string resource
					// screen_desc_0 and page 2 shows screen_desc_2; each page index needs a
					// matching string.
					tvLoginScreenDesc.setText(
							getResources().getText(
								getResources().getIdentifier(
										"screen_desc_"+position, 
												"string", 
														getPackageName())));
					
				}});
			
			vpTourTalravik.setAdapter(viewPagerAdapter);
			viewPagerAdapter.notifyDataSetChanged();

			// Keep the keyboard hidden
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// toolbar
			setSupportActionBar(toolbar);
			// An empty title keeps the app name from showing in the toolbar above the tour.
			getSupportActionBar().setTitle("");
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the user is not logged in but a confirmation was already tried, status 5 is posted so
		// the confirmation screen is shown again, unless it is still showing (back from choosing a
		// country, for one).
		if(!Preferences.FLAG_LOGGED_IN.getBoolean())
			if(Preferences.FLAG_TRIED_CONFIRM.getBoolean() && !(getSupportFragmentManager()
					.findFragmentById(R.id.login_fragment_container) instanceof ConfirmPhoneNumberFragment))
				TalraVikApp.bus().post(new LoginEvent().changeStatus(5));
	}

	@Subscribe
	public void handleLoginEvent(LoginEvent loginEvent) {

		Log.d("LoginActivity", "Event is " + loginEvent.getStatus());

		// Only statuses 1, 5, 7 and 8 are acted on; any other status is just logged.
		switch (loginEvent.getStatus()) {

			case 1:
				openProgress();
				break;

			case 5:
				closeProgress();
				// Pushed with notFirstPage true, so the container widens and the tour is hidden as
				// the confirmation screen appears.
				loadFragment(new ConfirmPhoneNumberFragment(), true, true);
				break;

			case 7:
				closeProgress();
				openMainActivity();
				break;

			case 8:
				closeProgress();				
				TalraVikApp.bus().post(new NotificationEvent(this, NotificationEvent.ERROR)
										.setLight(false)
										.setMessage(getResources().getString(R.string.error_internal)));
				
				break;
		}
	}

	private void closeProgress() {

		// The dialog is dismissed, so its window does not outlive the activity.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void openProgress() {

		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading_message), true);
		progressDialog.create();
		progressDialog.show();
	}

	private void openMainActivity() {
		
		// The four services are started before the next screen opens, both on the
		// already-logged-in path from onCreate and after status 7.
		startService(new Intent(TalraVikApp.context(), LockscreenService.class));
		startService(new Intent(TalraVikApp.context(), GoogleMessagingRegistrationService.class));

		startService(new Intent(TalraVikApp.context(), PortSipService.class));
		startService(new Intent(TalraVikApp.context(), XmppService.class));

		Intent intent = new Intent(this, LoadingActivity.class);
		// Clearing the task leaves nothing behind LoadingActivity, so back from it cannot return
		// to this login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		overridePendingTransition(0, 0); 
		finish();
	}

	/**
	 * Replaces whatever is in the login container with baseFragment, optionally recording the
	 * change on the back stack. When notFirstPage is true it also animates the layout: the weight
	 * sum goes from its current value to 0.25, which gives each weighted child a larger share (a
	 * child with weight 0.25 grows from a quarter of the space to all of it). The tour and
	 * indicator are also hidden and the caption is swapped for the slogan.
	 */
	public void loadFragment(BaseFragment baseFragment, boolean notFirstPage, boolean backStack) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.login_fragment_container, baseFragment);

		if (backStack) {
			ft.addToBackStack(null);
		}

		ft.commit();
		// Running the transaction right away means the new fragment is already in the container
		// when this returns, so later lookups by container id, such as the one in onResume, see
		// it.
		fragmentManager.executePendingTransactions();

		if (notFirstPage) {

			ObjectAnimator anim = ObjectAnimator.ofFloat(
					llFragmentContainer,
					"weightSum",
					new float[] {
					     llFragmentContainer.getWeightSum(),
					     0.25f
					});
			
			anim.setDuration(ANIMATION_DURATION);
	        
			anim.addUpdateListener(this);
			anim.start();
			
			vpTourTalravik.animate().alpha(0f).setDuration(ANIMATION_DURATION);
	        vpTourTalravik.setVisibility(View.GONE);
	        
			rgPageIndicator.animate().alpha(0f).setDuration(ANIMATION_DURATION);
			rgPageIndicator.setVisibility(View.GONE);
			
			tvLoginScreenDesc.setText(getResources().getText(R.string.talravik_slogan));
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Asks for a new layout pass on each animation frame so the changed weight sum is measured
		// again and the resize can be seen.
		llFragmentContainer.requestLayout();
	}
	
	@Override
	public void onBackPressed() {
		// A count above one means a fragment was pushed on top of the first login form, for
		// example login plus confirmation gives 2, and popping goes back to the form; at one or
		// zero the activity closes instead of emptying the container.
		if(getSupportFragmentManager().getBackStackEntryCount()>1)
		{
			getSupportFragmentManager().popBackStackImmediate();
			
			 // Undoes the loadFragment animation by taking the weight sum back to 1 and showing
			 // the tour and indicator again.
			 ObjectAnimator anim = ObjectAnimator.ofFloat(
						llFragmentContainer,
						"weightSum",
						new float[] {
						     llFragmentContainer.getWeightSum(),
						     1f
						});
				
				anim.setDuration(ANIMATION_DURATION);
		        
				anim.addUpdateListener(this);
				anim.start();
					
	        vpTourTalravik.setVisibility(View.VISIBLE);
			vpTourTalravik.animate().alpha(1f);
	        
			rgPageIndicator.setVisibility(View.VISIBLE);
			rgPageIndicator.animate().alpha(1f);
		}
		else
			finish();
	}

}
