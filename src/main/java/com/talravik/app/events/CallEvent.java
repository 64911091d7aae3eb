/*
 * Call-state message carrying the number and an incoming, outgoing or ending status, which
 * changeStatus replaces in place. The session id and start time are set after construction. Each
 * event owns a fresh CallHistory whose duration starts at the epoch.
 */
package com.talravik.app.events;

import android.content.Context;

import com.talravik.app.db.CallHistory;

import java.util.Date;

public class CallEvent {

	public static final int INCOMING = 1;
	public static final int OUTGOING = 2;
	public static final int ENDING   = 3;

	private String number;
	private int status;
	private Context context;
	/**
	 * Boxed Longs, so both read as null until their setters are called.
	 */
	private Long sessionId, startTime;

	private CallHistory callHistory;

	public CallEvent(Context context, int status, String number) {
		this.status = status;
		this.number = number;
		this.context = context;

		callHistory = new CallHistory();
		// Date(0) is zero milliseconds, so the history starts with a zero duration instead of
		// null.
		callHistory.duration = new Date(0);
	}

	public int getStatus() {
		return status;
	}

	public CallEvent changeStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public String getNumber() {
		return number;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public CallHistory getCallHistory() {
		return callHistory;
	}
}
