/*
 * String type keys that tie content items to their providers and view builders;
 * ContentDistribution and ContentViewBuilder match on these values.
 */
package us.talravik.contentfeed;

public class Constants {

    public static final String CONTENT_TYPE_FACEBOOK_NATIVE = "facebook_native";
    public static final String CONTENT_TYPE_RSS_NEWS = "rss_news";
    public static final String CONTENT_TYPE_INMOBI_NATIVE = "inmobi_native";
    public static final String CONTENT_TYPE_OUTBRAIN_NEWS = "outbrain_news";
}
