package com.talravik.app.events;

import android.content.Context;

/**
 * An SMS request or result. LOAD (0) fetches the user's inbound messages, SEND (1) sends one,
 * UPDATED (2) tells that messages were stored, OPEN (4) opens the messenger on a number. The
 * setters return this so a request can be built in one chain.
 */
public class SMSEvent {

	public static final int LOAD = 0;
	public static final int SEND = 1;
	public static final int UPDATED = 2;
	public static final int OPEN = 4;

	private Context context;
	private int status;

	private String number;
	private String from;
	private String to;
	private String message;
	/**
	 * Id of the stored conversation; 0 while there is none.
	 */
	private Long sessionId = 0L;

	public SMSEvent(Context context, int status) {
		this.context = context;
		this.status = status;
	}

	public Context getContext() {
		return context;
	}

	public int getStatus() {
		return status;
	}

	public SMSEvent changeStatus(int status) {
		this.status = status;
		return this;
	}

	public String getNumber() {
		return number;
	}

	public SMSEvent setNumber(String number) {
		this.number = number;
		return this;
	}

	public String getFrom() {
		return from;
	}

	public SMSEvent setFrom(String from) {
		this.from = from;
		return this;
	}

	public String getTo() {
		return to;
	}

	public SMSEvent setTo(String to) {
		this.to = to;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public SMSEvent setMessage(String message) {
		this.message = message;
		return this;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public SMSEvent setSessionId(Long sessionId) {
		this.sessionId = sessionId;
		return this;
	}
}
