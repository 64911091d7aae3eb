/*
 * Wraps a chosen contact, which may be null; hasContact tells the two cases apart.
 */
package com.talravik.app.events;

import com.talravik.app.db.Contact;

public class ContactSelectedEvent {

	private Contact contact;

	public ContactSelectedEvent(Contact contact) {
		this.contact = contact;
	}

	public boolean hasContact() {
		return contact != null;
	}

	public Contact getContact() {
		return contact;
	}
}
