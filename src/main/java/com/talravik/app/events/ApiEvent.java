/*
 * Base for request/response events. Subclasses fill the protected context and status, and
 * receivers read the outcome through isPending, isSuccessful and isErrored. A status other than 0,
 * 1 or 2 makes all three checks return false.
 */
package com.talravik.app.events;

import android.content.Context;

public abstract class ApiEvent {

	protected static final int SUCCESS = 1;
	protected static final int PENDING = 0;
	protected static final int ERROR = 2;
	protected Context context;

	protected int status;

	public final void setStatus(int status) {
		this.status = status;
	}

	public final int getStatus() {
		return status;
	}

	public Context getContext() {
		return context;
	}

	public boolean isPending() {
		return status == PENDING;
	}

	public boolean isSuccessful() {
		return status == SUCCESS;
	}

	public boolean isErrored() {
		return status == ERROR;
	}

	public void setSuccessful() {
		this.status = SUCCESS;
	}

	public void setErrored() {
		this.status = ERROR;
	}


}
