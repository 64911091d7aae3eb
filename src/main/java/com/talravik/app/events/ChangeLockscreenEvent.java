/*
 * Immutable request to switch the lock screen to disabled (0), enabled (1) or ads-disabled (2),
 * along with the context to act with.
 */
package com.talravik.app.events;

import android.content.Context;

public class ChangeLockscreenEvent {

	public static final int DISABLED = 0;
	public static final int ENABLED = 1;
	public static final int ADS_DISABLED = 2;

	private Context context;
	private int status;

	public ChangeLockscreenEvent(Context context, int status) {
		this.context = context;
		this.status = status;
	}

	public Context getContext() {
		return context;
	}

	public int getStatus() {
		return status;
	}
}
