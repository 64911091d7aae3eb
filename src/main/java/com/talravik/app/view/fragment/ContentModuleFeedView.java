package com.talravik.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.talravik.contentfeed.ContentDistribution;
import us.talravik.contentfeed.ContentFeedModule;
import us.talravik.contentfeed.ContentItem;
import us.talravik.contentfeed.ContentViewBuilder;
import us.talravik.contentfeed.ViewBuilder;

/**
 * Feed page showing the next item of the content-feed module (news from the RSS sources, native
 * ads), drawn by the module's view builder for its type. The page keeps its item; it is blank
 * while the module has nothing to show.
 */
public class ContentModuleFeedView extends BaseContentFeedView {

    private ContentItem contentItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentDistribution distribution = ContentFeedModule.getContentDistribution();
        if (contentItem == null && distribution != null) {
            contentItem = distribution.getNextItem();
            if (contentItem != null) {
                distribution.getContentFeedListener().showingNow(contentItem.getType());
            }
        }
        if (contentItem == null) {
            return new View(getActivity());
        }
        ViewBuilder viewBuilder = new ContentViewBuilder().getBuilderByType(contentItem.getType());
        return viewBuilder.build(container, contentItem);
    }
}
