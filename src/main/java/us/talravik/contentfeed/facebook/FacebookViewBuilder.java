/*
 * Builds the on-screen view for a Facebook item. It inflates the native ad layout, fills the
 * title, body, call to action, icon and media from the item's ad, and adds an AdChoices view when
 * the ad has an AdChoices icon. The view is then registered with the ad and unregistered before it
 * is returned.
 */
package us.talravik.contentfeed.facebook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.R;
import us.talravik.contentfeed.ViewBuilder;

public class FacebookViewBuilder implements ViewBuilder<FacebookContentItem> {

    @Override
    public View build(ViewGroup viewGroup, FacebookContentItem contentItem) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());


        // A null root means the layout is not attached and its root layout params are not resolved
        // against viewGroup; viewGroup supplies only the context.
        View view = inflater.inflate(R.layout.view_facebook_native_ad, null);

        // This may be the call that first pulls an ad from the manager, and later builds of the
        // same item reuse that ad.
        NativeAd nativeAd = contentItem.getNativeAd();

        TextView tvNativeTitle = (TextView) view.findViewById(R.id.tv_native_title);
        TextView tvNativeDescription = (TextView) view.findViewById(R.id.tv_native_description);
        MediaView mvNativeImage = (MediaView) view.findViewById(R.id.mv_native_image);
        ImageView ivNativeIcon = (ImageView) view.findViewById(R.id.iv_native_icon);
        Button btNativeAction = (Button) view.findViewById(R.id.bt_native_action);

        tvNativeTitle.setText(nativeAd.getAdTitle());
        tvNativeDescription.setText(nativeAd.getAdBody());

        // Setting the Text
        btNativeAction.setText(nativeAd.getAdCallToAction());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, ivNativeIcon);

        // Download and setting the cover image.


        mvNativeImage.setNativeAd(nativeAd);


        // Add the AdChoices icon
        ViewSwitcher vsAdChoicesIcon = (ViewSwitcher) view.findViewById(R.id.vs_ad_choices_icon);
        if (nativeAd.getAdChoicesIcon() != null) {


            AdChoicesView adChoicesView = new AdChoicesView(view.getContext(), nativeAd, true);
            vsAdChoicesIcon.addView(adChoicesView);
            vsAdChoicesIcon.getNextView();
        }

        nativeAd.registerViewForInteraction(view);
        nativeAd.unregisterView();
        return view;
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_FACEBOOK_NATIVE;
    }
}
