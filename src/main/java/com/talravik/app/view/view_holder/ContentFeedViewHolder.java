/*
 * Wraps a LinearLayout as a list row that can take part in item dragging or swiping. setContent
 * empties the layout of its child views and refreshes its drawable state, and the selection and
 * clear callbacks do nothing.
 */
package com.talravik.app.view.view_holder;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.talravik.app.view.fragment.BaseContentFeedView;
import com.talravik.app.view.interfaces.ItemTouchHelperViewHolder;

public class ContentFeedViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
    private final LinearLayout linearLayout;

    public ContentFeedViewHolder(LinearLayout linearLayout) {
        super(linearLayout);
        this.linearLayout = linearLayout;
    }

    public void setContent(BaseContentFeedView content) {
        linearLayout.removeAllViews();
        linearLayout.refreshDrawableState();
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
