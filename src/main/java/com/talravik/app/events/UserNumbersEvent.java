/*
 * User-numbers request or reply. The context constructor makes a pending request with a null list.
 * The list constructor makes a successful reply carrying the numbers.
 */
package com.talravik.app.events;

import android.content.Context;

import com.talravik.app.db.PhoneNumber;

import java.util.List;

public class UserNumbersEvent extends ApiEvent {

	private List<PhoneNumber> numberList;

	public UserNumbersEvent(Context context) {
		this.context = context;
		this.setStatus(PENDING);
	}

	public UserNumbersEvent(List<PhoneNumber> list) {
		numberList = list;
		this.setStatus(SUCCESS);
	}

	public List<PhoneNumber> getNumberList() {
		return numberList;
	}
}
