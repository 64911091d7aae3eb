/*
 * Stand-in for the AdColony SDK's ad listener, not AdColony: the start and the end of an ad's
 * attempt to show.
 */
package com.jirbo.adcolony;

public interface AdColonyAdListener {

    void onAdColonyAdStarted(AdColonyAd ad);

    void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
