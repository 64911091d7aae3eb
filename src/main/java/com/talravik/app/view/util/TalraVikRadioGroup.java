/*
 * A single-choice option group. Options are added as ItemView children of an inner container;
 * clicking one checks it, unchecks the rest, records its index and notifies registered listeners.
 * Each click is also posted on the app bus as a TopupEvent carrying the item's id, which equals
 * its position. Direct addView calls are rejected once the group's own layout has been inflated,
 * so options must go through addOption.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravik.app.TalraVikApp;
import com.talravik.app.R;
import com.talravik.app.events.TopupEvent;

import java.util.HashSet;
import java.util.Set;

public class TalraVikRadioGroup extends FrameLayout implements View.OnClickListener {

    /**
     * Selection value reported until an item is first clicked.
     */
    public static final int EMPTY_SELECTION = -1;
    /**
     * True only while init inflates the group's own layout, letting those children through the
     * addView overrides, and false from then on.
     */
    private boolean initialAdding = true;
    private int selectedChild = EMPTY_SELECTION;
    /**
     * A set, so registering the same listener twice keeps one entry and notifies it once per
     * change.
     */
    private Set<OnCheckedStateChangedListener> checkedStateChangedListeners =
            new HashSet<>();

    /**
     * Inner view that actually holds the options; it is found by id after inflation.
     */
    private ViewGroup itemsContainer;

    public TalraVikRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TalraVikRadioGroup(Context context) {
        this(context, null);
    }

    public TalraVikRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void addView(View child) {
        // All five addView overloads apply this same guard, so no overload can bypass it.
        if (!initialAdding) {
            throw new IllegalArgumentException("You can't add view to this layout via this API");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (!initialAdding) {
            throw new IllegalArgumentException("You can't add view to this layout via this API");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (!initialAdding) {
            throw new IllegalArgumentException("You can't add view to this layout via this API");
        }
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (!initialAdding) {
            throw new IllegalArgumentException("You can't add view to this layout via this API");
        }
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!initialAdding) {
            throw new IllegalArgumentException("You can't add view to this layout via this API");
        }
        super.addView(child, index, params);
    }

    @Override
    public void onClick(final View v) {
        
        Log.d("RadioClick","Radio button has been clicked" + v.getId());
        // The event is posted on every click, even on the already checked item, and its position
        // is the id given in doAddOption.
        final TopupEvent event = new TopupEvent(v.getContext(), TopupEvent.CLICK);
        event.setPosition(v.getId());
        TalraVikApp.bus().post(event);

        // The cast relies on this listener being set only on ItemView options; a click on the
        // checked item changes nothing and notifies no one.
        if (!((ItemView) v).isChecked()) {
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                final ItemView item = (ItemView) itemsContainer.getChildAt(i);
                // Walks every option so exactly one ends up checked; for example, clicking the
                // third of four sets selectedChild to 2 and unchecks the other three.
                if (v.equals(itemsContainer.getChildAt(i))) {
                    item.setChecked(true);
                    selectedChild = i;
                } else {
                    item.setChecked(false);
                }
            }

            notifyCheckedItemChanged();
        }
    }

    public void registerOnCheckedStateChanged(final OnCheckedStateChangedListener listener) {
        // A new listener is told the current selection at once, EMPTY_SELECTION if nothing is
        // chosen yet; registering an existing listener again does nothing.
        if (checkedStateChangedListeners.add(listener)) {
            listener.onCheckedStateChanged(selectedChild);
        }
    }

    public void unregisterOnCheckedStateChanged(final OnCheckedStateChangedListener listener) {
        checkedStateChangedListeners.remove(listener);
    }

    public void addOption(final String optionText) {
        doAddOption(optionText);
    }

    public void addOption(final int optionTextResId) {
        doAddOption(getContext().getString(optionTextResId));
    }

    private void doAddOption(final String optionText) {
        final ItemView item = getItem(optionText);
        // The id is the index the item is about to take, for example 0 for the first option, so
        // ids match positions as long as options are only appended.
        item.setId(itemsContainer.getChildCount());
        item.setOnClickListener(this);

        // Each option fills the width and has a layout weight of 1, so options share the
        // container's spare space equally.
        itemsContainer
                .addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.f));

    }

    private void init() {
        // Inflating into this view calls the addView overrides, which pass only because
        // initialAdding is still true at this point.
        LayoutInflater.from(getContext()).inflate(R.layout.talravik_radio_group, this);
        initialAdding = false;
        itemsContainer = (ViewGroup) findViewById(R.id.pop_talk_radio_group_container);
    }

    private ItemView getItem(final String text) {
        final ItemView item = new ItemView(getContext());
        item.setText(text);
        return item;
    }

    private void notifyCheckedItemChanged() {
        for (final OnCheckedStateChangedListener listener : checkedStateChangedListeners) {
            // Listeners receive the child index in the container rather than the item's id, though
            // the two agree while options are only appended.
            listener.onCheckedStateChanged(selectedChild);
        }
    }

    public static interface OnCheckedStateChangedListener {
        public void onCheckedStateChanged(final int position);
    }

    /**
     * One option: text over a background image, with an indicator on each side, whose look
     * switches between active and inactive resources.
     */
    public static class ItemView extends FrameLayout {

        private TextView titleView;
        private ImageView background;
        private ImageView leftIndicator;
        private ImageView rightIndicator;
        private boolean isChecked;

        public ItemView(Context context) {
            this(context, null);
        }

        public ItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(getContext()).inflate(R.layout.talravik_radio_group_item, this);
            titleView = (TextView) findViewById(R.id.pop_talk_radio_button_text);
            background = (ImageView) findViewById(R.id.pop_talk_radio_button_image);
            leftIndicator =
                    (ImageView) findViewById(R.id.pop_talk_radio_button_image_left_indicator);
            rightIndicator =
                    (ImageView) findViewById(R.id.pop_talk_radio_button_image_right_indicator);
        }


        /**
         * Starts from the inactive resources and swaps in the active set when checked. The chosen
         * dimensions are resolved to pixels, and the background gets square layout params of that
         * size.
         */
        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
            int drawableID = R.drawable.item_not_active;
            int backgroundSize = R.dimen.talravik_radio_group_item_not_active_size;
            int textSize = R.dimen.talravik_radio_group_item_not_active_text_size;
            int indicatorVisibility = GONE;
            if (isChecked) {
                drawableID = R.drawable.item_active;
                backgroundSize = R.dimen.talravik_radio_group_item_active_size;
                textSize = R.dimen.talravik_radio_group_item_active_text_size;
                indicatorVisibility = VISIBLE;
            }
            leftIndicator.setVisibility(indicatorVisibility);
            rightIndicator.setVisibility(indicatorVisibility);

            background.setImageResource(drawableID);

            int sizePixels = getResources().getDimensionPixelSize(backgroundSize);
            background.setLayoutParams(new FrameLayout.LayoutParams(sizePixels, sizePixels, 1));

            int textSizePixels = getResources().getDimensionPixelSize(textSize);
            // The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
        }

        /**
         * Reflects only the last setChecked call; a new item stays false and keeps its layout's
         * look until the first click in the group runs setChecked.
         */
        public boolean isChecked() {
            return isChecked;
        }

        public void setText(final String text) {
            titleView.setText(text);
        }
    }

}
