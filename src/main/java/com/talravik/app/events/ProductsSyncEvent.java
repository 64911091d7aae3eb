package com.talravik.app.events;

import android.content.Context;

import com.talravik.app.payments.db.Product;

import java.util.List;

/**
 * Request for the products of one type ("credit" or "subscription") offered to a user; the same
 * event comes back successful with the products, or errored with the server's message.
 */
public class ProductsSyncEvent extends ApiEvent {

	private String user;
	private String type;
	private List<Product> products;
	private String message;

	public ProductsSyncEvent(Context context, String user, String type) {
		this.context = context;
		this.user = user;
		this.type = type;
		setStatus(PENDING);
	}

	public String getUser() {
		return user;
	}

	public String getType() {
		return type;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
