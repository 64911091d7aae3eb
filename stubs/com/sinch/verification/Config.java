/*
 * Stand-in for the Sinch verification SDK's configuration, not Sinch itself: what
 * SinchVerification.config()...build() returns and the create...Verification calls take.
 */
package com.sinch.verification;

public interface Config {
}
