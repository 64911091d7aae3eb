/*
 * Contacts-sync message whose status starts at REQUEST (1) and is moved to PROCESS, SUCCESS or
 * FAIL with changeStatus. changeStatus returns the same instance so updates can be chained.
 */
package com.talravik.app.events;

import android.content.Context;

public class ContactsSyncEvent {

	public static final int REQUEST = 1;
	public static final int PROCESS = 2;
	public static final int SUCCESS = 3;
	public static final int FAIL = 4;

	private int status = REQUEST;
	private Context context;

	public ContactsSyncEvent(Context context) {
		this.context = context;
	}

	public int getStatus() {
		return status;
	}

	public ContactsSyncEvent changeStatus(int status) {
		this.status = status;
		return this;
	}

	public Context getContext() {
		return context;
	}
}
