/*
 * Turns a recommended document item into an interactive card view: it reads title, description,
 * thumbnail, site logo and action URLs from the item's JSON, loads the images with Ion and wires
 * click handlers. Taps on the description, thumbnail or icon open the document's click URL, the
 * more-like and less-like buttons call the stash URL and recolour themselves, and the menu buttons
 * slide between three panels. Building a card sends the item's view report at once. Each API call
 * carries the API key header read from resources at construction.
 */
package us.talravik.contentfeed.outbrain;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import us.talravik.contentfeed.Constants;
import us.talravik.contentfeed.R;
import us.talravik.contentfeed.ViewBuilder;
import us.talravik.core.TalraVikSdk;

public class OutbrainViewBuilder implements ViewBuilder<OutbrainContentItem> {
    /**
     * Property name given to ObjectAnimator, which animates the view's translationX through its
     * setter.
     */
    public static final String TRANSLATION_X = "translationX";
    /**
     * Milliseconds for each slide out and each slide in.
     */
    public static final int DEFAULT_ANIM_DURATION = 500;
    private String outbrainApiKey;

    /**
     * Target panel for menuSwitch: CLOSE shows ll_less, OPEN shows ll_more and SHARE shows
     * ll_share.
     */
    enum MenuState {
        CLOSE, OPEN, SHARE
    }

    /**
     * Loaded once per builder from the app's assets and applied to the menu, like and share text
     * views.
     */
    private final Typeface sphereTypeface = Typeface.createFromAsset(TalraVikSdk.getContext().getAssets(),
            "fonts/sphere.ttf");

    public OutbrainViewBuilder() {
        Resources res = TalraVikSdk.getContext().getResources();
        String outbrainKey = res.getString(R.string.talravik_contentfeed_outbrain_key);
        this.outbrainApiKey = String.format("API_KEY %s", outbrainKey);
    }

    @Override
    public View build(ViewGroup viewGroup, OutbrainContentItem contentItem) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated without a parent, so the root's layout parameters take effect only once the
        // caller adds the view to a container.
        View vi = inflater.inflate(R.layout.view_outbrain_news, null);

        // Each lookup chain below throws if a field is missing or of another type, so the JSON
        // must hold thumbnail, _actions.click and a document with title, description,
        // site.logos.150x150 and _actions with setInterest and stash as strings.
        JsonObject contentItemJson = contentItem.getJsonObject();
        String imageUrl = contentItemJson.get("thumbnail").getAsString();
        JsonObject document = contentItemJson.get("document").getAsJsonObject();
        String title = document.get("title").getAsString();
        String description = document.get("description").getAsString();
        JsonObject site = document.get("site").getAsJsonObject();
        JsonObject logos = site.get("logos").getAsJsonObject();
        String logo150x150 = logos.get("150x150").getAsString();
        JsonObject documentActions = contentItemJson.get("_actions").getAsJsonObject();
        String clickUrl = documentActions.get("click").getAsString();
        JsonObject actions = document.get("_actions").getAsJsonObject();
        actions.get("setInterest").getAsString();
        String stashUrl = actions.get("stash").getAsString();

        TextView tvTitle = (TextView) vi.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        TextView tvDescription = (TextView) vi.findViewById(R.id.tv_description);
        tvDescription.setText(description);

        ImageView ivThumbnail = (ImageView) vi.findViewById(R.id.iv_thumbnail);
        // Ion loads each image asynchronously into its view.
        Ion.with(ivThumbnail)
                .load(imageUrl);

        ImageView ivIcon = (ImageView) vi.findViewById(R.id.iv_icon);
        Ion.with(ivIcon)
                .load(logo150x150);

        // One listener serves the description, thumbnail and icon, each opening the document's
        // click URL.
        OutbrainViewBuilder.OpenOutbrainContent click = new OutbrainViewBuilder.OpenOutbrainContent(clickUrl);
        tvDescription.setOnClickListener(click);
        ivThumbnail.setOnClickListener(click);
        ivIcon.setOnClickListener(click);

        TextView tvSphereLogo = (TextView) vi.findViewById(R.id.tv_sphere_logo);
        // Opens a fixed site address instead of the item's URL.
        tvSphereLogo.setOnClickListener(new OutbrainViewBuilder.OpenOutbrainContent("http://www.sphere.com"));

        // One state switcher serves all four menu buttons and tells them apart by view id.
        OutbrainViewBuilder.SwitchMenuState menuState = new OutbrainViewBuilder.SwitchMenuState(vi);
        TextView tvMoreMenu = (TextView) vi.findViewById(R.id.tv_more);
        tvMoreMenu.setTypeface(sphereTypeface);
        tvMoreMenu.setOnClickListener(menuState);

        TextView tvLessMenu = (TextView) vi.findViewById(R.id.tv_less);
        tvLessMenu.setTypeface(sphereTypeface);
        tvLessMenu.setOnClickListener(menuState);

        TextView tvCloseMenu = (TextView) vi.findViewById(R.id.tv_close);
        tvCloseMenu.setTypeface(sphereTypeface);
        tvCloseMenu.setOnClickListener(menuState);

        TextView tvShare = (TextView) vi.findViewById(R.id.tv_share);
        tvShare.setTypeface(sphereTypeface);
        tvShare.setOnClickListener(menuState);

        TextView tvMore = (TextView) vi.findViewById(R.id.tv_more_like);
        tvMore.setTypeface(sphereTypeface);
        TextView tvLess = (TextView) vi.findViewById(R.id.tv_less_like);
        tvLess.setTypeface(sphereTypeface);

        // Both like buttons call the same stash URL; only the colours record the choice, with the
        // tapped button set to the selected colour and the other reset.
        tvMore.setOnClickListener(new CallOutbrainApi(stashUrl) {
            @Override
            public void onClick(View view) {
                super.onClick(view);

                int moreSelected;
                int lessNotSelected;

                // Reads the selected and unselected colours from the SDK context's resources,
                // choosing the getColor overload by SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    moreSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_selected, null);
                    lessNotSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_unselected, null);
                } else {
                    moreSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_selected);
                    lessNotSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_unselected);
                }

                tvLess.setTextColor(lessNotSelected);
                tvMore.setTextColor(moreSelected);
            }
        });

        // Mirror of the more-like handler: the same stash call, with the two colours swapped.
        tvLess.setOnClickListener(new CallOutbrainApi(stashUrl) {
            @Override
            public void onClick(View view) {
                super.onClick(view);

                int lessSelected;
                int moreNotSelected;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    lessSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_selected, null);
                    moreNotSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_unselected, null);
                } else {
                    lessSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_selected);
                    moreNotSelected = TalraVikSdk.getContext().getResources().getColor(R.color.outbrain_unselected);
                }

                tvMore.setTextColor(moreNotSelected);
                tvLess.setTextColor(lessSelected);
            }
        });


        TextView tvEmail = (TextView) vi.findViewById(R.id.tv_email);
        tvEmail.setTypeface(sphereTypeface);
        TextView tvTwitter = (TextView) vi.findViewById(R.id.tv_twitter);
        tvTwitter.setTypeface(sphereTypeface);
        TextView tvFacebook = (TextView) vi.findViewById(R.id.tv_facebook);
        tvFacebook.setTypeface(sphereTypeface);

        LinearLayout llMoreMenu = (LinearLayout) vi.findViewById(R.id.ll_more);
        LinearLayout llShareMenu = (LinearLayout) vi.findViewById(R.id.ll_share);

        // The more and share panels start hidden; ll_less keeps the visibility its layout gives it
        // until a menu button is tapped.
        llMoreMenu.setVisibility(View.GONE);
        llShareMenu.setVisibility(View.GONE);

        // The view report is sent as soon as the card is built, and its reply is ignored.
        callOutbrainApi(contentItem.getViewReportUrl());

        return vi;
    }

    @Override
    public String getType() {
        return Constants.CONTENT_TYPE_OUTBRAIN_NEWS;
    }

    /**
     * Sends a request to the URL with the API key header; the callback ignores both result and
     * error.
     */
    private void callOutbrainApi(String url) {
        Builders.Any.B contentBuilder = Ion.with(TalraVikSdk.getContext()).load(url);

        contentBuilder.setHeader("Authorization", outbrainApiKey)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // do nothing
                    }
                });
    }

    /**
     * Opens its URL through an ACTION_VIEW intent; Android requires the NEW_TASK flag when an
     * activity is started from a context that is not itself an activity.
     */
    public class OpenOutbrainContent implements View.OnClickListener {
        public String clickUrl;

        public OpenOutbrainContent(String clickUrl) {
            this.clickUrl = clickUrl;
        }

        @Override
        public void onClick(View view) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(clickUrl));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TalraVikSdk.getContext().startActivity(i);
        }
    }

    /**
     * Click handler that sends one authorised request to its URL; the like buttons subclass it,
     * call super.onClick first and then update their colours.
     */
    public class CallOutbrainApi implements View.OnClickListener {
        public String url;

        public CallOutbrainApi(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            OutbrainViewBuilder.this.callOutbrainApi(url);
        }
    }

    public class SwitchMenuState implements View.OnClickListener {
        private View parentView;

        public SwitchMenuState(View parentView) {
            this.parentView = parentView;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // tv_more and tv_close both open the more panel, tv_less returns to the less panel and
            // tv_share opens the share panel; any other id does nothing.
            if (id == R.id.tv_more || id == R.id.tv_close) {
                menuSwitch(parentView, OutbrainViewBuilder.MenuState.OPEN);
            } else if (id == R.id.tv_less) {
                menuSwitch(parentView, OutbrainViewBuilder.MenuState.CLOSE);
            } else if (id == R.id.tv_share) {
                menuSwitch(parentView, OutbrainViewBuilder.MenuState.SHARE);
            }
        }
    }

    /**
     * Looks up the three panels under the card root and slides the chosen one in while the other
     * two slide out.
     */
    public void menuSwitch(View vi, OutbrainViewBuilder.MenuState menuState) {
        LinearLayout more = (LinearLayout) vi.findViewById(R.id.ll_more);
        LinearLayout less = (LinearLayout) vi.findViewById(R.id.ll_less);
        LinearLayout shareMenu = (LinearLayout) vi.findViewById(R.id.ll_share);

        switch (menuState) {
            case OPEN:
                hideAndShowFromRightAnim(more, less, shareMenu);
                break;
            case CLOSE:
                hideAndShowFromRightAnim(less, more, shareMenu);
                break;
            case SHARE:
                hideAndShowFromRightAnim(shareMenu, more, less);
                break;
        }

        vi.refreshDrawableState();
    }

    /**
     * Slides hide1 and hide2 right by their own widths together, then slides show back in from the
     * right. With 300 px panels, both hidden panels move from 0 to 300 over 500 ms, become GONE,
     * then show moves from 300 to 0 over another 500 ms, about one second in total.
     */
    private void hideAndShowFromRightAnim(final LinearLayout show, final LinearLayout hide1, final LinearLayout hide2) {
        final AnimatorSet mAnimationSet = new AnimatorSet();
        ObjectAnimator out = ObjectAnimator.ofFloat(hide1, TRANSLATION_X, 0, hide1.getWidth())
                .setDuration(DEFAULT_ANIM_DURATION);
        ObjectAnimator out2 = ObjectAnimator.ofFloat(hide2, TRANSLATION_X, 0, hide2.getWidth())
                .setDuration(DEFAULT_ANIM_DURATION);

        mAnimationSet.playTogether(out, out2);
        mAnimationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The incoming panel is made invisible and jumped to its own width with a
                // zero-length animation, so it is not seen before its slide starts.
                show.setVisibility(View.INVISIBLE);

                ObjectAnimator.ofFloat(show, TRANSLATION_X, 0, show.getWidth())
                        .setDuration(0)
                        .start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Panels become GONE only after the slide out has finished, so the motion stays
                // visible; their offset stays until they are shown again, when the start listener
                // moves them anew.
                hide2.setVisibility(View.GONE);
                hide1.setVisibility(View.GONE);

                show.setVisibility(View.VISIBLE);

                ObjectAnimator.ofFloat(show, TRANSLATION_X, show.getWidth(), 0)
                        .setDuration(DEFAULT_ANIM_DURATION)
                        .start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        mAnimationSet.start();
    }
}
