/*
 * Horizontal section divider that inflates a title text view and a line, then styles them from XML
 * attributes or theme defaults. The constructor inflates first and calls onFinishInflate by hand,
 * so both child references exist before handleAttrs runs the setters that use them. The title
 * string is kept in a field so getSectionTitle returns what was last set, and colors are passed as
 * color resource ids that are resolved when set.
 */
package com.talravik.app.view.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talravik.app.R;

public class BaseSectionDividerView extends RelativeLayout {

    private static final int[] NEW_STYLE_RESOURCE = R.styleable.BaseSectionDividerView;
    TextView tv_sectionTitle;
    View divider;
    /**
     * This attribute is not for user manipulation, but rather for child classes to have a quick easy guide to what the textview would be latching on to
     */
    String sectionTitle;


    public BaseSectionDividerView(Context context) {
        this(context, null);
    }

    public BaseSectionDividerView(Context context, AttributeSet attributeSet) {
        // Chains with baseSectionDividerAttr as the default style attribute for theme lookups.
        this(context, attributeSet, R.attr.baseSectionDividerAttr);
    }

    /**
     * defStyleAttr is passed on as the default style attribute.
     */
    public BaseSectionDividerView(Context context, AttributeSet attrSet, int defStyleAttr) {
        super(context, attrSet, defStyleAttr);
        init(context);
        handleAttrs(context, attrSet, defStyleAttr);
    }

    private void handleAttrs(Context context, AttributeSet attrSet, int defStyleAttr) {
        if (attrSet != null) {
            // The default style resource is 0, so unset attributes come only from the XML or the
            // style named by defStyleAttr.
            TypedArray attrsToHandle = context.getTheme().obtainStyledAttributes(attrSet, NEW_STYLE_RESOURCE, defStyleAttr, 0);
            try {
                setSectionTitle(attrsToHandle.getString(R.styleable.BaseSectionDividerView_sectionTitle));
                // Colors are read as resource ids and resolved through getResources().getColor in
                // the setters. An unset color falls back to the color resource the theme gives the
                // default attribute.
                TypedValue themeColor = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.editTextColor, themeColor, true);
                setSectionTitleColor(attrsToHandle.getResourceId(R.styleable.BaseSectionDividerView_sectionTitleColor, themeColor.resourceId));
                // The same TypedValue is reused; its first result was already read on the line
                // above.
                context.getTheme().resolveAttribute(R.attr.colorAccent, themeColor, true);
                setSectionDividerColor(attrsToHandle.getResourceId(R.styleable.BaseSectionDividerView_sectionTitleLineColor, themeColor.resourceId));
            } catch (Exception e) {
                // A failure skips the remaining setters and is only logged, so the children keep
                // their layout defaults.
                Log.e(BaseSectionDividerView.class.getSimpleName(), "Error Assigning Attributes");
            } finally {
                attrsToHandle.recycle();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        // Runs both from init and when the framework finishes inflating this view, repeating these
        // lookups each time.
        tv_sectionTitle = (TextView) findViewById(R.id.horizontal_divider_title);
        divider = findViewById(R.id.horizontal_divider_line);
        super.onFinishInflate();
    }

    private void init(Context context) {

        LayoutInflater.from(context)
                .inflate(R.layout.horizontal_divider, this);
        // Full width with wrapped height so the line spans its parent.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        onFinishInflate();
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
        tv_sectionTitle.setText(sectionTitle);
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitleColor(@ColorRes int sectionTitleColor) {
        // Takes a color resource id, not a color value; passing an ARGB int fails the resource
        // lookup.
        tv_sectionTitle.setTextColor(getResources().getColor(sectionTitleColor));
    }

    public void setSectionDividerColor(@ColorRes int sectionTitleColor) {
        divider.setBackgroundColor(getResources().getColor(sectionTitleColor));
    }


}
