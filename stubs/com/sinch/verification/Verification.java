/*
 * Stand-in for the Sinch verification SDK's verification, not Sinch itself. See SinchVerification
 * for how the stand-in's SMS and flash-call verifications behave.
 */
package com.sinch.verification;

public interface Verification {

    /**
     * Starts the verification; the outcome reaches the listener given when it was created.
     */
    void initiate();

    /**
     * Checks a code the user typed; the outcome reaches the listener given when it was created.
     */
    void verify(String code);
}
