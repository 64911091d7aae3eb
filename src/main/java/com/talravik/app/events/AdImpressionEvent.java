/*
 * Immutable carrier of an ad network name and ad id; its inherited status starts at 0, which
 * ApiEvent reads as pending.
 */
package com.talravik.app.events;

public class AdImpressionEvent extends ApiEvent {

	private String network;
	private String idAd;

	public AdImpressionEvent(String network, String idAd) {
		this.network = network;
		this.idAd = idAd;
	}

	public String getNetwork() {
		return network;
	}

	public String getIdAd() {
		return idAd;
	}
}
