/*
 * Builds the news view for an RssContentItem. It inflates the layout and fills the feed icon, the
 * item title and the HTML description. Images in the description and the item's image link are
 * loaded into a thumbnail. Every clickable part shares one listener, which posts an OpenUrlEvent
 * with the item's link to the app bus.
 */
package us.talravik.contentfeed.rss;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.einmalfel.earl.Item;
import com.koushikdutta.ion.Ion;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.OpenUrlEvent;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.R;
import us.talravik.contentfeed.ViewBuilder;

public class RssViewBuilder implements ViewBuilder<RssContentItem> {

    @Override
    public View build(ViewGroup viewGroup, RssContentItem contentItem) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated without a parent. The caller attaches the returned view, as
        // ContentFeedPagerAdapter.instantiateItem does with container.addView.
        View view = inflater.inflate(R.layout.view_default_news, null);

        final Item item = contentItem.getItem();
        // One listener instance serves the icon, title, thumbnail and description, so a click on
        // any of them opens the same link.
        final OpenRssContent openRssContent = new OpenRssContent(item.getLink());

        // setup objects
        final ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        ivIcon.setOnClickListener(openRssContent);
        // The icon comes from the feed-level image link, which the provider passed into the
        // content item, not from the item itself.
        Ion.with(ivIcon).load(contentItem.getImageLink());

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(openRssContent);
        tvTitle.setText(item.getTitle());

        final ImageView ivThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail);
        ivThumbnail.setOnClickListener(openRssContent);

        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        tvDescription.setOnClickListener(openRssContent);
        // Html.fromHtml calls this once per img tag. Each call starts a load of that source into
        // the thumbnail and returns whatever drawable the thumbnail holds at that moment as the
        // inline image.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Ion.with(ivThumbnail).load(source);
                return ivThumbnail.getDrawable();
            }
        };

        String description = item.getDescription();
        tvDescription.setText(Html.fromHtml(description, imageGetter, null));

        // Loads the item's own image link only when the thumbnail has no drawable at this point,
        // for example when the description contains no img tags and the layout gives the thumbnail
        // none.
        if (ivThumbnail.getDrawable() == null) {
            Ion.with(ivThumbnail).load(item.getImageLink());
        }

        return view;
    }

    /**
     * Returns the same type constant as RssContentItem, which is how
     * ContentViewBuilder.getBuilderByType pairs these items with this builder.
     */
    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_RSS_NEWS;
    }

    /**
     * Carries the link of one item; created per built view in build.
     */
    public class OpenRssContent implements View.OnClickListener {
        public String clickUrl;

        public OpenRssContent(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        @Override
        public void onClick(View v) {
            // The content feed showing the item opens the link from the item's screen.
            TalraVikApp.bus().post(new OpenUrlEvent(clickUrl, v.getContext()));
        }
    }
}
