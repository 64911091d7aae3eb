/*
 * Carries only the Context to use for logging out.
 */
package com.talravik.app.events;

import android.content.Context;

public class LogoutEvent {

	private Context context;
	
	public LogoutEvent(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
}
