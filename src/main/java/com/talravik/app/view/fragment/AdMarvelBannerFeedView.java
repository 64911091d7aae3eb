package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.talravik.app.R;

import us.talravik.contentfeed.ContentDistribution;
import us.talravik.contentfeed.ContentFeedModule;
import us.talravik.contentfeed.ContentItem;
import us.talravik.contentfeed.ContentViewBuilder;

/**
 * Feed unit that inflates the banner layout and fills its container, rlBannerContent, with the
 * content-feed module's next item (news from the RSS sources, native ads), drawn by the module's
 * view builder for its type. The page keeps its item; the container stays empty while the module
 * has nothing to show.
 */
public class AdMarvelBannerFeedView extends BaseContentFeedView {

    private ContentItem contentItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.banner_content_feed_unit, container, false);
        initializeFragment(mView);
        ContentDistribution distribution = ContentFeedModule.getContentDistribution();
        if (contentItem == null) {
            contentItem = distribution.getNextItem();
            if (contentItem != null) {
                distribution.getContentFeedListener().showingNow(contentItem.getType());
            }
        }
        if (contentItem != null) {
            rlBannerContent.addView(new ContentViewBuilder().getBuilderByType(contentItem.getType()).build(rlBannerContent, contentItem));
        }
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
