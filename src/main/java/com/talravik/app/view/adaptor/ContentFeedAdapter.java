/*
 * Declares an empty public class with no fields or methods.
 */
package com.talravik.app.view.adaptor;

public class ContentFeedAdapter {
}
