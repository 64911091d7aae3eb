package com.talravik.app.events;

import android.content.Context;

/**
 * Asks to show a link: the content feed opens it from the given context.
 */
public class OpenUrlEvent {

	private String url;
	private Context context;

	public OpenUrlEvent(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public String getUrl() {
		return url;
	}

	public Context getContext() {
		return context;
	}
}
