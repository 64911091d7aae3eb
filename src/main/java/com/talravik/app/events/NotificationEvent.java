/*
 * UI notification message. It holds a status (error -1, neutral 0, success 1, finish 2 or progress
 * 3), a title resource id, a message, a light/heavy flag, a priority, a close-after-ok flag and an
 * optional type tag. Two factories build heavy PROGRESS events. One starts with a title. The other
 * is tagged with the dismiss type so isDismissed returns true. Most setters return this for
 * chaining.
 */
package com.talravik.app.events;

import android.content.Context;

public class NotificationEvent {

	/**
	 * Private, so the dismiss tag reaches an event only through dismissProgressEvent or by passing
	 * the same string to setType.
	 */
	private static final String DISMISS_TYPE = "dismiss";
	public static final int ERROR = -1;
	public static final int NEUTRAL = 0;
	public static final int SUCCESS = 1;
	public static final int FINISH = 2;
	public static final int PROGRESS = 3;

	/**
	 * Defaults to 0 until setPriority is called.
	 */
	private int priority;

	private int titleId;
	private String message;
	/**
	 * New events are light until setLight(false) is called; isHeavy is just the negation.
	 */
	private boolean light = true;

	private boolean closeAfterOk = false;

	private Context context;
	private int status;

	public NotificationEvent(Context context, int status) {
		this.context = context;
		this.status = status;
	}

	public boolean getCloseAfterOk() {
		return closeAfterOk;
	}

	public void setCloseAfterOk(boolean closeAfterOk) {
		this.closeAfterOk = closeAfterOk;
	}

	public static NotificationEvent startProgressEvent(Context context, int titleId) {
		NotificationEvent progressNotification = new NotificationEvent(context, PROGRESS);
		progressNotification.setLight(false);
		progressNotification.titleId = titleId;
		return progressNotification;
	}

	/**
	 * No title id is set, so getTitleId returns 0 for this event.
	 */
	public static NotificationEvent dismissProgressEvent(Context context) {
		NotificationEvent progressNotification = new NotificationEvent(context, PROGRESS);
		progressNotification.setLight(false);
		progressNotification.type = DISMISS_TYPE;
		return progressNotification;
	}

	public NotificationEvent setTitleId(int titleId) {
		this.titleId = titleId;
		return this;
	}

	public NotificationEvent setMessage(String message) {
		this.message = message;
		return this;
	}

	public NotificationEvent setLight(boolean light) {
		this.light = light;
		return this;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTitleId() {
		return titleId;
	}

	public String getMessage() {
		return message;
	}

	public Context getContext() {
		return context;
	}

	public int getStatus() {
		return status;
	}

	public boolean isLight() {
		return light;
	}

	public boolean isHeavy() {
		return !light;
	}

	public String getType() {
		return type;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Null-safe exact match: a null or differently cased type returns false.
	 */
	public boolean isDismissed() {
		return type != null && type.equals(DISMISS_TYPE);
	}

	/**
	 * An ordinary instance field despite its position; it stays null until setType or
	 * dismissProgressEvent assigns it.
	 */
	private String type;
}
