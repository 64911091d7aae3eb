/*
 * Base for sources that supply items to a ContentDistribution and refill it on request.
 */
package us.talravik.contentfeed;

public abstract class ContentItemProvider {


    private ContentDistribution contentDistribution;

    public final void registerContentDistribution(ContentDistribution contentDistribution) {

        // The distribution is stored before refill because refill implementations may reach it
        // through getContentDistribution.
        this.contentDistribution = contentDistribution;
        refill();

    }

    protected ContentDistribution getContentDistribution() {
        return contentDistribution;
    }

    public abstract void refill();

    public abstract void notifyContentConsumption();

    public abstract String getType();
}
