/*
 * Stand-in for the AdColony SDK's availability listener, not AdColony: whether a zone has an ad
 * ready.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
