/*
 * Stand-in for the AdColony SDK's rewarded (V4VC) ad, not AdColony. show() plays the zone's
 * placeholder ad at once: the ad listener hears it started, the V4VC listeners hear that no reward
 * was earned (the stand-in has no rewarded views), and the ad listener hears the attempt finished
 * with the ad shown. For a zone that was not configured nothing is shown: the attempt finishes
 * with shown() false. The reports come later, on the main thread.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

    private final String zoneId;
    private AdColonyAdListener listener;

    public AdColonyV4VCAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener adListener) {
        this.listener = adListener;
        return this;
    }

    /**
     * Rewarded views left for the user in this zone: none can be earned here.
     */
    public int getAvailableViews() {
        return 0;
    }

    public String getRewardName() {
        return AdColony.REWARD_NAME;
    }

    public void show() {
        AdColony.post(new Runnable() {
            @Override
            public void run() {
                if (AdColony.isZoneConfigured(zoneId)) {
                    shown = true;
                    if (listener != null) {
                        listener.onAdColonyAdStarted(AdColonyV4VCAd.this);
                    }
                    for (AdColonyV4VCListener v4vcListener : AdColony.getV4VCListeners()) {
                        v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(false, AdColony.REWARD_NAME));
                    }
                }
                if (listener != null) {
                    listener.onAdColonyAdAttemptFinished(AdColonyV4VCAd.this);
                }
            }
        });
    }
}
