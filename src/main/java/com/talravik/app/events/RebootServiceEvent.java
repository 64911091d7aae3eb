/*
 * Start or stop request for a service, held in a status that changeStatus replaces in place.
 */
package com.talravik.app.events;

import android.content.Context;

public class RebootServiceEvent {

	public static final int START = 0;
	public static final int STOP  = 1;

	private Context context;
	private int status;

	public RebootServiceEvent(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public RebootServiceEvent changeStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}
}
