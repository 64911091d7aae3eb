/*
 * In-app messaging command whose status selects the action: update, save, open messenger, send or
 * reload. The constructors that take no status keep the OPEN_MESSENGER default. The four-argument
 * constructor switches to SEND_MESSAGE_IN_APP only when its type is "IN_APP". The session id is
 * attached afterwards.
 */
package com.talravik.app.events;

import android.content.Context;

public class InAppMessageEvent {

	public static final int UPDATE_MESSAGE_IN_APP 	= 1;
	public static final int SAVE_MESSAGE_IN_APP   	= 2;
	public static final int OPEN_MESSENGER			= 3;
	public static final int SEND_MESSAGE_IN_APP		= 4;
	public static final int RELOAD_MESSAGES			= 5;

	private int status = OPEN_MESSENGER;

	private Long sessionId;

	private Context context;
	private String commUser, text;

	/**
	 * Context, user and text all stay null in this form.
	 */
	public InAppMessageEvent(int status) {
		this.status = status;
	}

	public InAppMessageEvent(Context context, String commUser) {
		this.context = context;
		this.commUser = commUser;
	}

	public InAppMessageEvent(Context context, String commUser, String type, String text) {
		this.context = context;
		this.commUser = commUser;
		this.text = text;

		// The check is case-sensitive and null-safe. For example, "in_app" or null leaves status
		// at OPEN_MESSENGER.
		if ("IN_APP".equals(type)) {
			status = SEND_MESSAGE_IN_APP;
		}
	}

	public int getStatus() {
		return status;
	}

	public InAppMessageEvent changeStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

	public String getCommUser() {
		return commUser;
	}

	public String getText() {
		return text;
	}

	public Context getContext() {
		return context;
	}

	public Long getSessionId() {
		return sessionId;
	}

	public void setSessionId(Long id) {
		this.sessionId = id;
	}
}
