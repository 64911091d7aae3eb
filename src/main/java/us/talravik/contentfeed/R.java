package us.talravik.contentfeed;

public final class R {
    public static final class array {
        public static final int talravik_contentfeed_rss_source = 0x7f090006;
    }
    public static final class bool {
        public static final int talravik_contentfeed_facebook_active = 0x7f0d0007;
        public static final int talravik_contentfeed_inmobi_active = 0x7f0d0008;
        public static final int talravik_contentfeed_outbrain_active = 0x7f0d0009;
        public static final int talravik_contentfeed_rss_active = 0x7f0d000a;
    }
    public static final class color {
        public static final int outbrain_selected = 0x7f0e018a;
        public static final int outbrain_unselected = 0x7f0e018b;
    }
    public static final class drawable {
        public static final int sphere_logo = 0x7f020258;
    }
    public static final class id {
        public static final int bt_native_action = 0x7f0f01fa;
        public static final int card_view = 0x7f0f01f5;
        public static final int iv_icon = 0x7f0f01fc;
        public static final int iv_native_icon = 0x7f0f01f6;
        public static final int iv_thumbnail = 0x7f0f01fe;
        public static final int ll_actions = 0x7f0f0201;
        public static final int ll_less = 0x7f0f0208;
        public static final int ll_more = 0x7f0f020a;
        public static final int ll_native_image = 0x7f0f01f9;
        public static final int ll_share = 0x7f0f0204;
        public static final int ll_title = 0x7f0f01fb;
        public static final int mv_native_image = 0x7f0f0200;
        public static final int rl_actions = 0x7f0f0202;
        public static final int tv_close = 0x7f0f0207;
        public static final int tv_description = 0x7f0f0113;
        public static final int tv_email = 0x7f0f0144;
        public static final int tv_facebook = 0x7f0f0205;
        public static final int tv_less = 0x7f0f020e;
        public static final int tv_less_like = 0x7f0f020c;
        public static final int tv_more = 0x7f0f0209;
        public static final int tv_more_like = 0x7f0f020b;
        public static final int tv_native_description = 0x7f0f01f8;
        public static final int tv_native_title = 0x7f0f01f7;
        public static final int tv_share = 0x7f0f020d;
        public static final int tv_sphere_logo = 0x7f0f0203;
        public static final int tv_title = 0x7f0f01fd;
        public static final int tv_twitter = 0x7f0f0206;
        public static final int vs_ad_choices_icon = 0x7f0f01ff;
    }
    public static final class layout {
        public static final int view_default_native_ad = 0x7f0400b1;
        public static final int view_default_news = 0x7f0400b2;
        public static final int view_facebook_native_ad = 0x7f0400b3;
        public static final int view_outbrain_news = 0x7f0400b4;
    }
    public static final class string {
        public static final int app_name = 0x7f08006d;
        public static final int talravik_contentfeed_facebook_key = 0x7f0802c4;
        public static final int talravik_contentfeed_inmobi_key = 0x7f0802c5;
        public static final int talravik_contentfeed_outbrain_key = 0x7f0802c6;
    }
    public static final class style {
        public static final int outbrain_action_button = 0x7f0c0190;
    }
}
