package com.talravik.app.events;

import android.content.Context;

public class SocialShareEvent {

	public static final int PENDING = 0;

	/**
	 * PENDING is the only named status. Other values passed to changeStatus
	 * have no names here.
	 */
	private int status = PENDING;

	private Context context;
	private String network;

	public SocialShareEvent(Context context, String network) {
		this.network = network;
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getNetwork() {
		return network;
	}

	public int getStatus() {
		return status;
	}

	public SocialShareEvent changeStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

}
