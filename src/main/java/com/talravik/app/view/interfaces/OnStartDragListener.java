/*
 * Callback receiving the RecyclerView view holder whose drag should begin.
 */
package com.talravik.app.view.interfaces;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
