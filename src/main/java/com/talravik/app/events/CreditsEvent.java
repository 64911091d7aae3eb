/*
 * Credit-balance message that starts PENDING, optionally names its source, and is moved to UPDATED
 * with changeStatus. The amount string is set separately.
 */
package com.talravik.app.events;

public class CreditsEvent {

	public static final int PENDING  = 0;
	public static final int UPDATED = 1;

	private String source;
	private String amount;
	private int status = PENDING;
	/**
	 * Leaves source and amount null.
	 */
	public CreditsEvent() { }

	public CreditsEvent(String source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public CreditsEvent changeStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getAmount() {
		return amount;
	}

}
