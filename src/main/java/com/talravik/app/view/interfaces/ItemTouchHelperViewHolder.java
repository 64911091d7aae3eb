/*
 * Callbacks a view holder implements to react when selected and cleared.
 */
package com.talravik.app.view.interfaces;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
