/*
 * Stand-in for the AdColony SDK's ad, not AdColony: whether the placeholder ad was shown.
 */
package com.jirbo.adcolony;

public class AdColonyAd {

    boolean shown;

    public boolean shown() {
        return shown;
    }
}
