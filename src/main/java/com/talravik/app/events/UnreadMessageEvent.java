/*
 * Unread-count message. The constructor is private, so createSmsType is the only way to build one,
 * and every instance reports the SMS type.
 */
package com.talravik.app.events;

import android.content.Context;

public class UnreadMessageEvent {

	private static final int SMS_TYPE = 1;
	private Context context;
	private int count;
	/**
	 * Final, so an event's type cannot change after creation.
	 */
	private final int type;

	private UnreadMessageEvent(Context context, int count, int type) {
		this.context = context;
		this.count = count;
		this.type = type;
	}
	
	public static UnreadMessageEvent createSmsType(Context context, int count) {
		return new UnreadMessageEvent(context, count, SMS_TYPE);
	}

	public Context getContext() {
		return context;
	}

	public int getCount() {
		return count;
	}

	public boolean isSmsType() {
		return type == SMS_TYPE;
	}

}
