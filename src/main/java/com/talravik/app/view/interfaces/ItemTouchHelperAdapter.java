/*
 * Callbacks an adapter implements to handle item moves, dismissals and engagement.
 */
package com.talravik.app.view.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    void onItemEngage(int position);

}
