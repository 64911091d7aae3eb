/*
 * Payment message for one product. The context-and-product constructor starts at IN_CHECKOUT. The
 * token constructor starts at PENDING and carries a Stripe token and metadata. Status then moves
 * on through setStatus to values such as IN_CART, PROCESS_TOKEN, CONSUMED_SUCCESS or
 * CONSUMED_FAILURE. The product getters read from the held product.
 */
package com.talravik.app.events;

import android.content.Context;

import com.talravik.app.payments.db.Product;
import com.talravik.app.payments.db.SubscriptionProduct;
import com.stripe.android.model.Token;

public class PaymentEvent {
	public static final int IN_CHECKOUT = -1;
	public static final int IN_CART = -2;
	public static final int PENDING = 0;
	public static final int CONSUMED_SUCCESS = 1;
	public static final int CONSUMED_FAILURE = 2;
	public static final int PROCESS_TOKEN = 4;

	private Context context;
	private Token token;
	private int status;
	private String metaData;
	private Product product;

	public PaymentEvent(Context context, Product product) {
		this.context = context;
		this.product = product;
		this.status = IN_CHECKOUT;
	}

	public PaymentEvent(Context context, Token token, String metaData, Product product) {
		this.context = context;
		this.token = token;
		this.metaData = metaData;
		this.product = product;
		this.status = PENDING;
	}

	public Context getContext() {
		return context;
	}

	public String getMetaData() {
		return metaData;
	}

	public Token getToken() {
		return token;
	}

	public int getStatus() {
		return status;
	}

	public PaymentEvent setStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

	public Product getProduct() {
		return product;
	}

	/**
	 * Returns the product passed in rather than the event, so this setter cannot be chained.
	 */
	public Product setProduct(Product product) {
		this.product = product;
		return product;
	}

	/**
	 * Dereferences product directly, so a null product throws NullPointerException here and in
	 * getProductType.
	 */
	public String getProductCode() {
		return product.getCode();
	}

	public String getProductType() {
		return product.getType();
	}

	/**
	 * instanceof returns false for a null product.
	 */
	public boolean isSubscriptionProduct() {
		return product instanceof SubscriptionProduct;
	}

	/**
	 * Only valid after isSubscriptionProduct returns true. Any other product type throws
	 * ClassCastException, and a null product throws NullPointerException on the getPhoneNumber
	 * call.
	 */
	public String getSubscriptionProductNumber() {
		return ((SubscriptionProduct) product).getPhoneNumber();
	}
}
