/*
 * Builds a feed view for a native ad item: it inflates the default native ad layout, parses the ad
 * content as JSON to fill the title, and binds the ad to the view only while the view is attached
 * to a window.
 */
package us.talravik.contentfeed.inmob;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.inmobi.ads.InMobiNative;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.R;
import us.talravik.contentfeed.ViewBuilder;

public class InMobiViewBuilder implements ViewBuilder<InMobiContentItem> {
    @Override
    public View build(ViewGroup viewGroup, InMobiContentItem contentItem) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View vi = inflater.inflate(R.layout.view_default_native_ad, null);

        // The item's getter also starts a load on the ad before returning it.
        final InMobiNative inMobiNative = contentItem.getInMobiNative();

        TextView tvNativeTitle = (TextView) vi.findViewById(R.id.tv_native_title);

        JsonParser parser = new JsonParser();
        // The ad content must read as a JSON object with a string title field, or the parsing and
        // getAsString calls throw.
        JsonObject json = parser.parse(String.valueOf(inMobiNative.getAdContent())).getAsJsonObject();

        tvNativeTitle.setText(json.get("title").getAsString());

        // Binding on attach and unbinding on detach keeps the ad tied to the view only while it is
        // in a window, and binds again if the same view is attached later.
        vi.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                InMobiNative.bind(vi, inMobiNative);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                InMobiNative.unbind(vi);
            }
        });

        return vi;
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_INMOBI_NATIVE;
    }
}
