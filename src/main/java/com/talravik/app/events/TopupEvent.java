/*
 * Top-up message. Its status runs from pending, load and click through the purchase outcomes. It
 * carries plain fields filled one by one with setters: country and operator identity, destination
 * number, local amount and currency, products, raw JSON, sku id, value, list position, card token
 * and an error message. The constructor sets only context and status, so every other field is null
 * or 0 until its setter runs.
 */
package com.talravik.app.events;

import android.content.Context;

import com.facebook.CallbackManager;
import com.talravik.app.util.PhoneUtils;

public class TopupEvent {
	/**
	 * Nine codes from 0 to 8 share one status field, and changing the status neither checks nor
	 * clears any other field.
	 */
	public static final int PENDING  	= 0;
	public static final int SUCCESS 	= 1;
	public static final int FAILED 		= 2;
	public static final int LOAD 		= 3;
	public static final int CLICK		= 4;
	public static final int PURCHASE	= 5;
	public static final int PURCHASESUCCESS = 6;
	public static final int PURCHASEFAILED	= 7;
	public static final int CREDITPURCHASE	= 8;

	private String type;
	private String error_message;


	private String country;
	private String country_id;
	private String operator;
	private String operator_id;
	private String operator_logo;
	private String destination_msisdn;
	private String local_amount;
	private String local_currency;
	/**
	 * A single string, not a parsed list.
	 */
	private String products;
	/**
	 * Stored as unparsed text.
	 */
	private String json;
	private String skuid;
	private String value;
	/**
	 * Defaults to 0, the same value as an explicitly set first position.
	 */
	private int position;
	private String card_token;

	private int status = PENDING;

	private Context context;
	private PhoneUtils.PhoneNumber phoneNumber;
	private CallbackManager callbackManager;

	public TopupEvent(Context context, int status) {
		this.context = context;
		this.status = status;
	}

	public String getErrorMessage() {
		return error_message;
	}

	public void setErrorMessage(String message) {
		this.error_message = message;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLocal_amount() {
		return local_amount;
	}

	public void setLocal_amount(String local_amount) {
		this.local_amount = local_amount;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns this so a status change can be chained.
	 */
	public TopupEvent changeStatus(int newStatus) {
		this.status = newStatus;
		return this;
	}

	public Context getContext() {
		return context;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}



	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator_id() {
		return operator_id;
	}

	public void setOperator_id(String operator_id) {
		this.operator_id = operator_id;
	}

	public String getOperator_logo() {
		return operator_logo;
	}

	public void setOperator_logo(String operator_logo) {
		this.operator_logo = operator_logo;
	}

	public String getDestination_msisdn() {
		return destination_msisdn;
	}

	public void setDestination_msisdn(String destination_msisdn) {
		this.destination_msisdn = destination_msisdn;
	}

	public String getLocal_currency() {
		return local_currency;
	}

	public void setLocal_currency(String local_currency) {
		this.local_currency = local_currency;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSkuid() {
		return skuid;
	}

	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCard_token() {
		return card_token;
	}

	public void setCard_token(String card_token) {
		this.card_token = card_token;
	}


}
