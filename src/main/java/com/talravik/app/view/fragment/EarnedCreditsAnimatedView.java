/*
 * Feed card that shows a credits total taken from its arguments and plays entrance animations on
 * its images and text. setArguments stores the "total" string, and onCreateView later puts it in
 * the text view and starts the animations with the container's context.
 */
package com.talravik.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.talravik.app.R;

public class EarnedCreditsAnimatedView extends BaseContentFeedView {
    private String creditsEarned;
    @Bind(R.id.earned_credits_background1) ImageView background1;
    @Bind(R.id.earned_credits_background2) ImageView background2;
    @Bind(R.id.earned_credits_coin) ImageView coin;
    @Bind(R.id.earned_credits_coin_slot) ImageView coin_slot;
    @Bind(R.id.earned_credits_tv) TextView earned_credits_tv;

    @Override public void setArguments(Bundle args) {
        super.setArguments(args);
        // A null bundle leaves creditsEarned null, so the text view is later set with null text.
        if (args != null) {
            creditsEarned = args.getString("total");
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.daily_credits_earned_layout, container, false);
        initializeFragment(mView);
        earned_credits_tv.setText(creditsEarned);
        startAnimation(container.getContext());
        return  mView;
    }

    private void startAnimation(Context context) {
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.animation_infinite_rotate_360); // use the xml file
        Animation expand = AnimationUtils.loadAnimation(context, R.anim.scale_xy); // use the xml file
        Animation slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_from_top);
        Animation slide_up = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom);
        Animation fade_in = AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom);
        AnimationUtils.loadAnimation(context, R.anim.flip_horizontally);
        // The coin's slide-down is wrapped in a set so that the set's 1000 ms offset delays it.
        // The slot's slide-up also waits 1000 ms and the text's fade-in 3000 ms, while both
        // backgrounds start at once.
        AnimationSet staticAnimation = new AnimationSet(true);
        staticAnimation.addAnimation(slide_down);

        // Start offsets
        staticAnimation.setStartOffset(1000);
        fade_in.setStartOffset(3000);
        slide_up.setStartOffset(1000);

        // Each view gets its own Animation instance, so an offset set on one does not shift
        // another.
        background1.startAnimation(rotate);
        background2.startAnimation(expand);
        coin.startAnimation(staticAnimation);
        coin_slot.startAnimation(slide_up);
        earned_credits_tv.startAnimation(fade_in);
    }
}
