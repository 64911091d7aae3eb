/*
 * Stand-in for the Facebook SDK's exception, not Facebook's SDK: why a sign-in failed.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
