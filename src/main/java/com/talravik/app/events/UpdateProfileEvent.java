/*
 * Pending profile-update request. Gender, email, name and birthday are set through chaining
 * setters, and any field left unset stays null. Birthday is kept as a plain string with no format
 * check here.
 */
package com.talravik.app.events;

import android.content.Context;

public class UpdateProfileEvent extends ApiEvent {

	private String gender, email, name, birthday;

	public UpdateProfileEvent(Context context) {
		this.context = context;
		this.status = PENDING;
	}

	public String getGender() {
		return gender;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public String getBirthday() {
		return birthday;
	}

	public UpdateProfileEvent setGender(String gender) {
		this.gender = gender;
		return this;
	}

	public UpdateProfileEvent setEmail(String email) {
		this.email = email;
		return this;
	}

	public UpdateProfileEvent setName(String name) {
		this.name = name;
		return this;
	}

	public UpdateProfileEvent setBirthday(String birthday) {
		this.birthday = birthday;
		return this;
	}

}
