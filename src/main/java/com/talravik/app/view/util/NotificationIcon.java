/*
 * An icon with a small count badge. setCount stores the count, hides the badge at zero, and
 * otherwise shows the number, capped at "9+". setIcon swaps the drawable, and getCount returns the
 * last stored value rather than the shown text.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.talravik.app.R;

public class NotificationIcon extends FrameLayout {

    /**
     * Counts above this value show as MAX_COUNT_STRING: 12 shows "9+", while 9 shows "9".
     */
    private static final int MAX_COUNT = 9;
    private static String MAX_COUNT_STRING = "9+";
    private int count;

    @Bind(R.id.notification_icon) ImageView iv_icon;
    @Bind(R.id.notification_count) TextView tv_count;

    public NotificationIcon(Context context) {
        this(context, null);
    }

    public NotificationIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_notification_icon, this);
        ButterKnife.bind(this);

    }

    public void setCount(int count) {
        this.count = count;
        String newCount = "";
        // Only exactly zero hides the badge; a negative count is shown as its number, so -1 shows
        // "-1".
        if(count == 0) {
            // do not show any number
            tv_count.setVisibility(GONE);
        } else {
            tv_count.setVisibility(VISIBLE);
            if (count > MAX_COUNT) {
                newCount = MAX_COUNT_STRING;
            } else {
                newCount = String.valueOf(count);
            }
        }

        // The text is still set when the badge is hidden, clearing any old number.
        tv_count.setText(newCount);
    }

    public int getCount() {
        return count;
    }

    public void setIcon(Drawable drawable){
        iv_icon.setImageDrawable(drawable);
    }



}
