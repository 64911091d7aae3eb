/*
 * Callback taking a type name; ContentDistribution holds one, defaulting to no-op.
 */
package us.talravik.contentfeed;

public interface ContentFeedListener {

    void showingNow(String typeName);
}
