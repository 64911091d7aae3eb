/*
 * A feed entry for one parsed RSS item, together with its feed's author and image link. It reports
 * fixed priority and weight values and stays valid for 240 minutes after the object is created.
 */
package us.talravik.contentfeed.rss;

import com.einmalfel.earl.Item;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.ContentItem;

public class RssContentItem implements ContentItem {
    /**
     * Set at construction, so the validity window runs from when the provider wraps the item, not
     * from the item's publication date.
     */
    private final Date createdDate = new Date();

    private Item item;
    private String author;
    private String imageLink;

    public RssContentItem(Item item, String author, String imageLink) {
        this.item = item;
        this.author = author;
        this.imageLink = imageLink;
    }

    @Override
    public int getPriority() {
        return 20;
    }

    @Override
    public int getWeight() {
        return 3;
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_RSS_NEWS;
    }

    public Item getItem() {
        return item;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageLink() {
        return imageLink;
    }

    @Override
    public boolean isValid() {
        // toMinutes truncates, so 239.9 elapsed minutes count as 239 and stay valid; at 240
        // minutes the item becomes invalid.
        long pastTimeFromCreation = new Date().getTime() - createdDate.getTime();
        return TimeUnit.MILLISECONDS.toMinutes(pastTimeFromCreation) < 240;
    }
}
