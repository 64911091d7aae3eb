/*
 * Maps each content type string to the ViewBuilder that renders it. The constructor installs the
 * four built-in builders, and a lookup by an item's type selects its renderer.
 */
package us.talravik.contentfeed;

import java.util.HashMap;
import java.util.Map;

import us.talravik.contentfeed.facebook.FacebookViewBuilder;
import us.talravik.contentfeed.inmob.InMobiViewBuilder;
import us.talravik.contentfeed.outbrain.OutbrainViewBuilder;
import us.talravik.contentfeed.rss.RssViewBuilder;

public class ContentViewBuilder {


    public Map<String,ViewBuilder> viewBuilderByType=new HashMap<>();

    public ContentViewBuilder(){

        registerViewBuilder(new FacebookViewBuilder());
        registerViewBuilder(new RssViewBuilder());
        registerViewBuilder(new InMobiViewBuilder());
        registerViewBuilder(new OutbrainViewBuilder());
    }

    /**
     * Returns null for a type with no registered builder.
     */
    public ViewBuilder getBuilderByType(String type){
        return viewBuilderByType.get(type);
    }

    /**
     * A builder whose type is already registered replaces the earlier one.
     */
    public void registerViewBuilder(ViewBuilder viewBuilder){
        viewBuilderByType.put(viewBuilder.getType(),viewBuilder);
    }

}
