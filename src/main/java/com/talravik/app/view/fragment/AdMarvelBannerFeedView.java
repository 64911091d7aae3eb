package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.talravik.app.R;

/**
 * Feed unit that inflates the banner layout. rlBannerContent is the container bound from that
 * layout.
 */
public class AdMarvelBannerFeedView extends BaseContentFeedView {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.banner_content_feed_unit, container, false);
        initializeFragment(mView);
        return mView;
    }


    /**
     * Filled by the generated binder and set back to null on unbind.
     */
    @Bind(R.id.rl_banner_content)
    RelativeLayout rlBannerContent;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
