package com.talravik.app.payments.db;

import java.util.Currency;
import java.util.Locale;

/**
 * A product the user can buy. Read from the products list with Gson, so the field names are the
 * JSON names: code, type ("credit" or "subscription"), name, credits, price, currency (ISO code),
 * discount (percent, "0" for none) and free. The setters return the product so one can be built in
 * a chain.
 */
public class Product {

    private String code;
    private String type;
    private String name;
    private int credits;
    private Float price;
    private String currency;
    private String discount;
    private boolean free;

    public String getCode() {
        return code;
    }

    public Product setCode(String code) {
        this.code = code;
        return this;
    }

    public String getType() {
        return type;
    }

    public Product setName(String name) {
        this.name = name;
        return this;
    }

    public int getCredits() {
        return credits;
    }

    public Product setCredits(int credits) {
        this.credits = credits;
        return this;
    }

    public Product setPrice(Float price) {
        this.price = price;
        return this;
    }

    public Product setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getDiscount() {
        return discount;
    }

    public boolean isFree() {
        return free;
    }

    /**
     * What is bought, e.g. "550 Credits"; a product that brings no credits is named alone.
     */
    public String getProductString() {
        return credits > 0 ? String.format(Locale.US, "%d %s", credits, name) : name;
    }

    /**
     * The price with the currency's symbol, e.g. "$4.99"; a currency that is no ISO code is shown
     * as given.
     */
    public String getPriceString() {
        String symbol = currency;
        try {
            symbol = Currency.getInstance(currency).getSymbol(Locale.US);
        } catch (RuntimeException e) {
            // not an ISO currency code
        }
        return String.format(Locale.US, "%s%.2f", symbol, price);
    }
}
