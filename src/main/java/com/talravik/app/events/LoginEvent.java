package com.talravik.app.events;

import com.talravik.app.util.PhoneUtils;

/**
 * One step of the sign-up and login flow. The status says which step:
 * 1 Facebook sign-in done, fetch the profile; 2 profile stored, sign up on the server;
 * 3 signed up, confirm the phone automatically; 4 send (or resend) an SMS code;
 * 5 the phone must be confirmed by hand; 6 a code was typed in, check it;
 * 7 logged in; 8 a step failed.
 * Not an ApiEvent: its statuses are these steps, not pending/success/error.
 */
public class LoginEvent {

	private int status;

	private PhoneUtils.PhoneNumber phoneNumber;
	private String referrerCode;
	private String confirmationCode;
	private String message;

	/**
	 * Returns this for chaining.
	 */
	public LoginEvent changeStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

	public int getStatus() {
		return status;
	}

	public PhoneUtils.PhoneNumber getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(PhoneUtils.PhoneNumber phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getReferrerCode() {
		return referrerCode;
	}

	public void setReferrerCode(String referrerCode) {
		this.referrerCode = referrerCode;
	}

	public String getConfirmationCode() {
		return confirmationCode;
	}

	public void setConfirmationCode(String confirmationCode) {
		this.confirmationCode = confirmationCode;
	}

	/**
	 * The server's reason when a step failed.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
