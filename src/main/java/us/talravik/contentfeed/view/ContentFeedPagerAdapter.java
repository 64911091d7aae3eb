/*
 * A ViewPager adapter that pulls items one at a time from ContentFeedModule's content distribution
 * into a list that only grows. It builds each page through the ViewBuilder matching the item's
 * type. The constructor fetches two items up front. When its page-change listener sees a scroll on
 * the last page, it fetches another item and notifies the pager. Each fetched item is reported to
 * the feed listener through showingNow.
 */
package us.talravik.contentfeed.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.talravik.contentfeed.ContentFeedModule;
import us.talravik.contentfeed.ContentItem;
import us.talravik.contentfeed.ContentViewBuilder;
import us.talravik.contentfeed.ViewBuilder;

public class ContentFeedPagerAdapter extends PagerAdapter {
    /**
     * Page positions index straight into this list. Items are only appended, so positions stay
     * stable.
     */
    private List<ContentItem> contentItems = new ArrayList<>();
    private ContentViewBuilder contentViewBuilder;

    private LoadContentListener loadContentListener;

    public ContentFeedPagerAdapter() {
        contentViewBuilder = new ContentViewBuilder();
        loadContentListener = new LoadContentListener();

        // make sure there is 2 items before kick-starting the pager
        fetchContent();
        // Either call can find no item, leaving the pager with one or zero pages until a later
        // scroll fetch succeeds.
        fetchContent();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ContentItem contentItem = contentItems.get(position);
        // The builder is chosen by the item's type string, so every item type needs a builder
        // registered under the same type.
        ViewBuilder viewBuilder = contentViewBuilder.getBuilderByType(contentItem.getType());
        View view = viewBuilder.build(container, contentItem);
        // The built view is itself the page key returned to the pager. destroyItem removes it, and
        // isViewFromObject matches it by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return contentItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * showingNow is reported before the append. Returns true only when an item was added.
     */
    private boolean fetchContent() {
        ContentItem contentItem = ContentFeedModule.getContentDistribution().getNextItem();
        if (contentItem != null) {
            ContentFeedModule.getContentDistribution().getContentFeedListener().showingNow(contentItem.getType());

            // add item
            contentItems.add(contentItem);
            return true;
        }
        return false;
    }

    /**
     * The adapter never registers this listener itself; the caller must add it to the ViewPager
     * for the feed to grow.
     */
    public LoadContentListener getLoadContentListener() {
        return loadContentListener;
    }

    public class LoadContentListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageScrolled fires repeatedly during a scroll. With 2 items, position 1 is the
            // last page, so a fetch is attempted. Once it succeeds the count becomes 3 and further
            // callbacks at position 1 no longer match.
            if (position == getCount() - 1) {
                if (fetchContent()) {
                    // Notifies only when the list actually changed.
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {

        }
    }
}
