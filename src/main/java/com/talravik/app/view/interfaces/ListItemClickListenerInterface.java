/*
 * Single callback for a list item click, told whether action mode is active.
 */
package com.talravik.app.view.interfaces;

public interface ListItemClickListenerInterface {
    void onItemClick(boolean isActionMode);
}
