/*
 * A priority group, a weight, a type for provider matching, and a validity check.
 */
package us.talravik.contentfeed;

public interface ContentItem {


    int getPriority();

    int getWeight();

    String getType();

    boolean isValid();
}
