/*
 * In-call message for one session. Codes 1 to 4 name user actions and codes 10 to 13 name
 * call-state changes, with both kinds carried in the single status field.
 */
package com.talravik.app.events;

public class InCallEvent {

	public static final int A_SPEAKER = 1;
	public static final int A_MUTE    = 2;
	public static final int A_DTMF    = 3;
	public static final int A_KEYPAD  = 4;

	public static final int E_ESTABLISHED = 10;
	public static final int E_HANG_UP = 11;
	public static final int E_IN_PROGRESS = 12;
    public static final int E_ACCEPT = 13;

	private int status;
	private Long sessionId;
	private String value;

	public InCallEvent(Long sessionId, int status) {
		this.sessionId = sessionId;
		this.status = status;
	}

	/**
	 * value holds an action's extra argument, such as a DTMF key; the two-argument constructor
	 * leaves it null.
	 */
	public InCallEvent(Long sessionId, int status, String value) {
		this.sessionId = sessionId;
		this.status = status;
		this.value = value;
	}

	public int getStatus() {
		return status;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public String getValue() {
		return value;
	}
}
