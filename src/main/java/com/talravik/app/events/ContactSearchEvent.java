/*
 * Contact search request and reply. It carries the query, an optional country code, a contact type
 * and a caller-chosen request code. It starts pending and is marked successful once its result
 * list is attached. The request code is final, so it stays the same from request through reply.
 */
package com.talravik.app.events;

import com.talravik.app.db.Contact;

import java.util.List;

public class ContactSearchEvent {

	public static final int PENDING = 0;
	public static final int SUCCESS = 1;

	private String query;
	private String countryCode;
	private int maxResults;
	private int status;
	private final int requestCode;
	private List<Contact> results;
	private String contactType;

	public ContactSearchEvent(String query, int requestCode, String contactType) {
		this.query = query;
		// The result cap is fixed at 3 and no setter changes it.
		this.maxResults = 3;
		this.status = PENDING;
		this.requestCode = requestCode;
		this.contactType = contactType;

	}

	/**
	 * Use this factory when a country code is needed; the plain constructor leaves countryCode
	 * null.
	 */
	public static ContactSearchEvent newInstance(String query, String countryCode, int requestCode, String contactType) {
		ContactSearchEvent event = new ContactSearchEvent(query, requestCode, contactType);
		event.countryCode = countryCode;
		return event;
	}

	public String getQuery() {
		return query;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public int getStatus() {
		return status;
	}

	public ContactSearchEvent setStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

	public void setResults(List<Contact> list) {
		this.results = list;
	}

	/**
	 * Null until setResults is called.
	 */
	public List<Contact> getResults() {
		return results;
	}

	/**
	 * Only status 1 counts; PENDING and any unnamed value read as not successful.
	 */
	public boolean isSuccessful() {
		return status == SUCCESS;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public String getContactType() {
		return contactType;
	}
}
