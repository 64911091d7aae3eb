/*
 * Stand-in for the Earl RSS library's Feed, not Earl: a feed read by the stand-in EarlParser.
 */
package com.einmalfel.earl;

import java.util.List;

public interface Feed {

    String getTitle();

    List<Item> getItems();

    /**
     * The feed's author or managing editor, or null.
     */
    String getAuthor();

    /**
     * The feed's image or logo, or null.
     */
    String getImageLink();
}
