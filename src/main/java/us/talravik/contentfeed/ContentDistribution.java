/*
 * Decides which content item to show next across several providers. Items are grouped by priority,
 * and each group is kept sorted heaviest first. A running weight total per priority records how
 * much of that priority has been shown. getNextItem takes the first valid item of each priority,
 * picks the one whose priority has the smallest total, charges its weight, removes it and notifies
 * its provider. It then asks each provider with no valid item of its type to refill. Providers
 * feed items back through addContentItem, and the two synchronized methods share both maps.
 */
package us.talravik.contentfeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContentDistribution {

    /**
     * A TreeMap keeps priorities ascending, so getNextItem visits lower priority numbers first and
     * findBestFit settles ties in their favour.
     */
    private Map<Integer, List<ContentItem>> contentItemByPriority = new TreeMap<>();
    private Map<Integer, Integer> priorityDistribution = new TreeMap<>();
    private List<ContentItemProvider> contentItemProviders = new ArrayList<>();
    private ContentItemComparator defaultComparator = new ContentItemComparator();
    private ContentFeedListener contentFeedListener = new ContentFeedListener() {
        @Override
        public void showingNow(String typeName) {
            // no action
        }
    };

    public synchronized void addContentItem(ContentItem contentItem) {
        List<ContentItem> contentItems = contentItemByPriority.get(contentItem.getPriority());
        if (contentItems == null) {
            contentItems = new ArrayList<>();
            contentItemByPriority.put(contentItem.getPriority(), contentItems);
        }
        contentItems.add(contentItem);
        Collections.sort(contentItems, defaultComparator);
        // Each bucket key gets a zero total here, so findBestFit and getNextItem can unbox
        // priorityDistribution.get without hitting a null.
        if (!priorityDistribution.containsKey(contentItem.getPriority())) {
            priorityDistribution.put(contentItem.getPriority(), 0);
        }
    }

    public ContentDistribution registerProvider(ContentItemProvider contentItemProvider) {
        contentItemProviders.add(contentItemProvider);
        contentItemProvider.registerContentDistribution(this);
        return this;
    }

    /**
     * Returns null when no bucket holds a valid item, and the refill pass still runs in that case.
     */
    public synchronized ContentItem getNextItem() {
        List<ContentItem> nextContentItems = new ArrayList<>();
        for (Integer priority : contentItemByPriority.keySet()) {
            List<ContentItem> contentItems = contentItemByPriority.get(priority);
            for (ContentItem contentItem : contentItems) {
                if (contentItem.isValid()) {
                    nextContentItems.add(contentItem);
                    break;
                }
            }
        }
        // Should get the item from the source that has less shows
        ContentItem contentItem = findBestFit(nextContentItems, 0);
        if (contentItem != null) {

            // Example: a weight 6 item at priority 10 raises that total from 0 to 6, so on the
            // next call an item from a priority still at 0 is chosen over it.
            Integer prioritySum = priorityDistribution.get(contentItem.getPriority());
            priorityDistribution.put(contentItem.getPriority(), prioritySum + contentItem.getWeight());
            contentItemByPriority.get(contentItem.getPriority()).remove(contentItem);
            for (ContentItemProvider provider : contentItemProviders) {
                if (provider.getType().equals(contentItem.getType())) {
                    provider.notifyContentConsumption();
                }
            }
        }
        // A provider whose type has nothing valid left to show refills.
        for (ContentItemProvider provider : contentItemProviders) {
            if (!hasValidItem(provider.getType())) {
                provider.refill();
            }
        }
        return contentItem;
    }

    private boolean hasValidItem(String type) {
        for (List<ContentItem> contentItems : contentItemByPriority.values()) {
            for (ContentItem contentItem : contentItems) {
                if (contentItem.getType().equals(type) && contentItem.isValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recursively returns the item whose priority has the smallest total from position onward. A
     * later item replaces the current one only if its total is strictly smaller, so on ties the
     * earlier, lower priority item wins. An empty list or a position past the end gives null.
     */
    private ContentItem findBestFit(List<ContentItem> contentItems, int position) {

        ContentItem contentItem = null;
        if (position < contentItems.size()) {
            contentItem = contentItems.get(position);

            ContentItem nextContentItem = findBestFit(contentItems, position + 1);
            if (nextContentItem != null) {
                if (priorityDistribution.get(contentItem.getPriority()) > priorityDistribution.get(nextContentItem.getPriority())) {
                    contentItem = nextContentItem;
                }
            }
        }
        return contentItem;
    }


    public void setContentFeedListener(ContentFeedListener contentFeedListener) {
        this.contentFeedListener = contentFeedListener;
    }

    public ContentFeedListener getContentFeedListener() {
        return contentFeedListener;
    }

    public class ContentItemComparator implements Comparator<ContentItem> {

        @Override
        public int compare(ContentItem lhs, ContentItem rhs) {
            int priorityCompare = Integer.compare(lhs.getPriority(), rhs.getPriority());
            if (priorityCompare == 0) {
                // The arguments are swapped so heavier items sort first within one priority.
                priorityCompare = Integer.compare(rhs.getWeight(), lhs.getWeight());
            }
            return priorityCompare;
        }
    }
}
