/*
 * Renders one item of type C; getType keys it in ContentViewBuilder.
 */
package us.talravik.contentfeed;

import android.view.View;
import android.view.ViewGroup;

public interface ViewBuilder<C extends ContentItem> {

    View build(ViewGroup viewGroup, C contentItem);

    String getType();
}
