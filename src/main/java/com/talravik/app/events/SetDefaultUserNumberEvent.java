/*
 * Pending request to make the given number the user's default, carrying the context to use.
 */
package com.talravik.app.events;

import android.content.Context;

public class SetDefaultUserNumberEvent extends ApiEvent {

	private String number;

	public SetDefaultUserNumberEvent(Context context, String number) {
		this.number = number;
		this.context = context;
		this.setStatus(PENDING);
	}

	public String getNumber() {
		return number;
	}
}
