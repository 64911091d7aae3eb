/*
 * Stand-in for the Facebook Audience Network SDK's AdError, not the SDK: why an ad did not load.
 */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
