/*
 * Holds a section-divider row whose item view must itself be a BaseSectionDividerView; setting and
 * reading the title both delegate to that view.
 */
package com.talravik.app.view.adaptor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talravik.app.view.interfaces.SectionDividerInterface;
import com.talravik.app.view.util.BaseSectionDividerView;

public class SectionDividerViewHolder extends RecyclerView.ViewHolder implements SectionDividerInterface<String, String> {
    private BaseSectionDividerView dividerView;

    public SectionDividerViewHolder(View itemView) {
        super(itemView);
        // A ClassCastException is thrown here if the item view is of any other type.
        dividerView = (BaseSectionDividerView) itemView;
    }

    @Override
    public void setSectionTitle(String text) {
        dividerView.setSectionTitle(text);
    }

    @Override
    public String getSectionTitle() {
        return dividerView.getSectionTitle();
    }
}
