/*
 * Base class for main screens that puts a menu icon and a custom row into the action bar, in place
 * of the title. The row shows the logo and a credit count. The count is read from
 * Preferences.REMOTE_TOTAL_CREDITS when the row is built, again on each resume, and whenever a
 * CreditsEvent with status UPDATED arrives through the Otto @Subscribe method. Subclasses must
 * call initializeMainFragment before onResume runs, because tvCredits is only created there.
 */
package com.talravik.app.view.fragment;

import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravik.app.R;
import com.talravik.app.events.CreditsEvent;
import com.talravik.app.preferences.Preferences;
import com.talravik.app.view.activity.MainActivity;
import com.squareup.otto.Subscribe;

public class BaseMainFragment extends BaseFragment {
    private TextView tvCredits;

    protected final void initializeMainFragment(View view) {
        initializeFragment(view);
        // getMainActivity casts the host, so the fragment must sit in a MainActivity.
        ActionBar ab = getMainActivity().getSupportActionBar();
            /*
            * Enable the ActionBar as menu button
            * */
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LinearLayout layout = new LinearLayout(view.getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView ivLogo = new ImageView(view.getContext());
        ivLogo.setImageResource(R.drawable.talravik);
        ivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the logo take the width left over after the credits text.
        params.weight = 1;
        // setMargins takes raw pixels, so these 16s are not scaled for screen density.
        params.setMargins(16, 16, 16, 16);
        layout.addView(ivLogo, params);

        tvCredits = new TextView(view.getContext());
        tvCredits.setTextAppearance(getActivity(), R.style.Base_TextAppearance_AppCompat_Medium);
        tvCredits.setText(Preferences.REMOTE_TOTAL_CREDITS.get());
        tvCredits.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coin_small, 0, 0, 0);
        tvCredits.setCompoundDrawablePadding(4);
        tvCredits.setTextColor(getResources().getColor(R.color.md_white_1000));
        tvCredits.setPadding(0, 0, 24, 0);
        layout.addView(tvCredits, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The custom row fills the action bar, and setDisplayShowCustomEnabled makes it visible.
        ab.setCustomView(layout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ab.setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        tvCredits.setText(Preferences.REMOTE_TOTAL_CREDITS.get());
    }

    @Subscribe
    public void updateCredits(CreditsEvent creditsEvent) {
        Log.d("CREDITS", "Credits event on BaseMainFragment was called");
        // Other statuses are ignored and leave the shown count unchanged.
        if(creditsEvent.getStatus() == CreditsEvent.UPDATED) {
            Log.d("CREDITS", "Credits event on BaseMainFragment inside if");
            tvCredits.setText(Preferences.REMOTE_TOTAL_CREDITS.get());
        }
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

}
