/*
 * Stand-in for the Earl RSS library's parser, not Earl (Earl is not served here). It parses a
 * feed for real with the platform's XmlPullParser: RSS 2.0 (<rss><channel><item>) and Atom
 * (<feed><entry>). Per entry it reads the title, the link, the text (RSS description; Atom
 * summary, else content) and an image link (an image enclosure, media:content or
 * media:thumbnail); per feed the title, the author (managingEditor / dc:creator / Atom author
 * name) and the image (RSS image url, Atom logo or icon). Anything else throws.
 */
package com.einmalfel.earl;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses an RSS 2.0 or Atom feed in one forward pass of a namespace-aware pull parser, choosing
 * the reader by the root element's name and namespace. Each reader keeps one open ParsedItem from
 * an item or entry start tag to its end tag. Elements met while no item is open go to the feed,
 * and depth checks keep channel-level titles apart from nested ones. When maxItems is above 0,
 * parsing stops once that many items have closed, so maxItems 2 on a five-item feed returns two.
 * readText consumes an element through its end tag. offerImage keeps only the first image-typed
 * link per item, and an Atom icon is used only when no logo was read.
 */
public final class EarlParser {

    private static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String MEDIA = "http://search.yahoo.com/mrss/";
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    private EarlParser() {
    }

    /**
     * Reads the whole feed, or its first maxItems entries when maxItems is above 0.
     */
    public static Feed parseOrThrow(InputStream in, int maxItems) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        parser.nextTag();
        if ("rss".equals(parser.getName()) && "".equals(parser.getNamespace())) {
            return readRss(parser, maxItems);
        }
        if ("feed".equals(parser.getName()) && ATOM.equals(parser.getNamespace())) {
            return readAtom(parser, maxItems);
        }
        throw new XmlPullParserException("not an RSS 2.0 or Atom feed: <" + parser.getName() + ">");
    }

    private static Feed readRss(XmlPullParser parser, int maxItems) throws XmlPullParserException, IOException {
        ParsedFeed feed = new ParsedFeed();
        ParsedItem item = null;
        boolean inImage = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            String ns = parser.getNamespace();
            boolean plain = "".equals(ns);
            if (event == XmlPullParser.END_TAG) {
                if (plain && "item".equals(name) && item != null) {
                    feed.items.add(item);
                    item = null;
                    if (maxItems > 0 && feed.items.size() >= maxItems) {
                        break;
                    }
                } else if (plain && "image".equals(name)) {
                    inImage = false;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (item == null) {
                // <rss> is depth 1, <channel> 2, the channel's own elements 3.
                if (plain && "item".equals(name)) {
                    item = new ParsedItem();
                } else if (plain && "image".equals(name) && parser.getDepth() == 3) {
                    inImage = true;
                } else if (plain && "url".equals(name) && inImage) {
                    feed.imageLink = readText(parser);
                } else if (plain && "title".equals(name) && parser.getDepth() == 3) {
                    feed.title = readText(parser);
                } else if ((plain && "managingEditor".equals(name) || DC.equals(ns) && "creator".equals(name))
                        && feed.author == null) {
                    feed.author = readText(parser);
                }
            } else if (plain && "title".equals(name)) {
                item.title = readText(parser);
            } else if (plain && "link".equals(name)) {
                item.link = readText(parser);
            } else if (plain && "description".equals(name)) {
                item.description = readText(parser);
            } else if (plain && "enclosure".equals(name)) {
                item.offerImage(parser.getAttributeValue(null, "url"), parser.getAttributeValue(null, "type"), null);
            } else if (MEDIA.equals(ns)) {
                readMedia(parser, item);
            }
        }
        return feed;
    }

    private static Feed readAtom(XmlPullParser parser, int maxItems) throws XmlPullParserException, IOException {
        ParsedFeed feed = new ParsedFeed();
        ParsedItem item = null;
        boolean summaryRead = false;
        String icon = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            boolean atom = ATOM.equals(parser.getNamespace());
            if (event == XmlPullParser.END_TAG) {
                if (atom && "entry".equals(name) && item != null) {
                    feed.items.add(item);
                    item = null;
                    if (maxItems > 0 && feed.items.size() >= maxItems) {
                        break;
                    }
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (item == null) {
                // <feed> is depth 1, its own elements 2.
                if (atom && "entry".equals(name)) {
                    item = new ParsedItem();
                    summaryRead = false;
                } else if (atom && "title".equals(name) && parser.getDepth() == 2) {
                    feed.title = readText(parser);
                } else if (atom && "name".equals(name) && parser.getDepth() == 3 && feed.author == null) {
                    feed.author = readText(parser);
                } else if (atom && "logo".equals(name)) {
                    feed.imageLink = readText(parser);
                } else if (atom && "icon".equals(name)) {
                    icon = readText(parser);
                }
            } else if (atom && "title".equals(name)) {
                item.title = readText(parser);
            } else if (atom && "link".equals(name)) {
                String rel = parser.getAttributeValue(null, "rel");
                String href = parser.getAttributeValue(null, "href");
                if (rel == null || "alternate".equals(rel)) {
                    if (item.link == null) {
                        item.link = href;
                    }
                } else if ("enclosure".equals(rel)) {
                    item.offerImage(href, parser.getAttributeValue(null, "type"), null);
                }
            } else if (atom && "summary".equals(name)) {
                item.description = readText(parser);
                summaryRead = true;
            } else if (atom && "content".equals(name)) {
                String content = readText(parser);
                if (!summaryRead) {
                    item.description = content;
                }
            } else if (MEDIA.equals(parser.getNamespace())) {
                readMedia(parser, item);
            }
        }
        if (feed.imageLink == null) {
            feed.imageLink = icon;
        }
        return feed;
    }

    private static void readMedia(XmlPullParser parser, ParsedItem item) {
        String url = parser.getAttributeValue(null, "url");
        if ("thumbnail".equals(parser.getName())) {
            item.offerImage(url, null, "image");
        } else if ("content".equals(parser.getName())) {
            item.offerImage(url, parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "medium"));
        }
    }

    /**
     * The text inside the current element, nested markup left out; the parser ends on its end tag.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return text.toString().trim();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("feed ends inside <" + parser.getName() + ">");
            }
        }
    }

    private static final class ParsedFeed implements Feed {
        String title;
        String author;
        String imageLink;
        final List<Item> items = new ArrayList<>();

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public List<Item> getItems() {
            return items;
        }

        @Override
        public String getAuthor() {
            return author;
        }

        @Override
        public String getImageLink() {
            return imageLink;
        }
    }

    private static final class ParsedItem implements Item {
        String link;
        String title;
        String description = "";
        String imageLink;

        /**
         * Keeps the first link that is an image by its MIME type or media kind.
         */
        void offerImage(String url, String type, String medium) {
            boolean image = "image".equals(medium) || type != null && type.startsWith("image/");
            if (imageLink == null && url != null && image) {
                imageLink = url;
            }
        }

        @Override
        public String getLink() {
            return link;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String getImageLink() {
            return imageLink;
        }
    }
}
