/*
 * Stand-in for the Earl RSS library's Item, not Earl: one entry of a feed read by the stand-in
 * EarlParser.
 */
package com.einmalfel.earl;

public interface Item {

    String getLink();

    String getTitle();

    /**
     * The entry's text (HTML as the feed has it); "" when it has none.
     */
    String getDescription();

    /**
     * The entry's image (an image enclosure, media:content or media:thumbnail), or null.
     */
    String getImageLink();
}
