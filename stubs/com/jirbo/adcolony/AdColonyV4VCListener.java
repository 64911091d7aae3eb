/*
 * Stand-in for the AdColony SDK's V4VC listener, not AdColony: the reward report after a rewarded
 * ad.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
