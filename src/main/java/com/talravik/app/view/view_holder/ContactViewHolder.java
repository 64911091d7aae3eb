/*
 * Contact row that groups entries by their first character, uppercased; hasSameFirstLetter lets
 * callers decide where a new section starts.
 */
package com.talravik.app.view.view_holder;

import android.view.View;

import com.talravik.app.view.interfaces.SectionDividerInterface;

public class ContactViewHolder extends BaseViewHolder implements SectionDividerInterface<String,String>{
    String sectionTitle;
    public ContactViewHolder(View view) {
        super(view);
    }


    @Override
    public void setSectionTitle(String title) {
        this.sectionTitle = formatSectionString(title);
    }

    @Override
    public String getSectionTitle() {
        return sectionTitle;
    }

    public static boolean hasSameFirstLetter(String contactA, String contactB) {
        return formatSectionString(contactA).equals(formatSectionString(contactB));
    }



    public static String formatSectionString(String title) {
        // Only the first character counts, so "alice" and "Adam" both give "A". An empty title
        // throws StringIndexOutOfBoundsException.
        return title.substring(0,1).toUpperCase();
    }

}
