/*
 * Builds tinted, font-based icon drawables for call log, contact and dial pad views through
 * Iconify's IconDrawable. Each method creates a new drawable on every call. It sets a color
 * resource, a size in dp or px, or an alpha, depending on the icon.
 */
package com.talravik.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.EntypoIcons;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.talravik.app.R;

public class IconUtils {

    private IconUtils() {
    }

    public static Drawable MISSED_CALL_ICON(Context context) {
        return new IconDrawable(context, MaterialIcons.md_call_missed).colorRes(R.color.md_red_500);
    }

    public static Drawable INCOMING_CALL_ICON(Context context) {
        return new IconDrawable(context, MaterialIcons.md_call_received).colorRes(R.color.md_green_500);
    }

    public static Drawable OUTGOING_CALL_ICON(Context context) {
        return new IconDrawable(context, MaterialIcons.md_call_made).colorRes(R.color.md_blue_500);
    }

    public static Drawable LANDLINE_ICON(Context context) {
        return new IconDrawable(context, EntypoIcons.entypo_old_phone).colorRes(R.color.md_blue_grey_700).sizeDp(32);
    }

    public static Drawable SMS_ICON(Context context) {
        return new IconDrawable(context, MaterialIcons.md_sms).colorRes(R.color.md_blue_grey_700).sizeDp(32);
    }

    public static Drawable MOBILE_ICON(Context context) {
        return new IconDrawable(context, EntypoIcons.entypo_old_mobile).colorRes(R.color.md_blue_grey_700).sizeDp(32);
    }

    public static Drawable DEFAULT_CONTACT_ICON(Context context, int sizePixels) {
        // The size is given in pixels by the caller, unlike the fixed dp sizes used elsewhere, and
        // the icon is white.
        return new IconDrawable(context, MaterialCommunityIcons.mdi_account).sizePx(sizePixels).colorRes(R.color.md_white_1000);
    }

    public static Drawable BACKSPACE_ICON(Context context) {
        // No color is set. An alpha of 70 on the 0–255 scale makes the backspace icon mostly
        // transparent.
        return new IconDrawable(context, MaterialIcons.md_backspace).alpha(70).sizeDp(28);
    }
}
