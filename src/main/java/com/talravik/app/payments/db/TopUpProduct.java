package com.talravik.app.payments.db;

/**
 * A carrier top-up paid by card: the number to top up, the retail price (value) and the option's
 * skuid, besides the amount (credits), price and currency of a Product.
 */
public class TopUpProduct extends Product {

    private String destination;
    private String value;
    private String skuid;

    public static TopUpProduct create() {
        return new TopUpProduct();
    }

    public String getDestination() {
        return destination;
    }

    public TopUpProduct setDestination(String destination) {
        this.destination = destination;
        return this;
    }

    public String getValue() {
        return value;
    }

    public TopUpProduct setValue(String value) {
        this.value = value;
        return this;
    }

    public String getSkuid() {
        return skuid;
    }

    public TopUpProduct setSkuid(String skuid) {
        this.skuid = skuid;
        return this;
    }
}
