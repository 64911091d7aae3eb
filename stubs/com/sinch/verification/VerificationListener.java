/*
 * Stand-in for the Sinch verification SDK's listener, not Sinch itself: how a verification
 * reports its start and its outcome. The stand-in calls it on the main thread.
 */
package com.sinch.verification;

public interface VerificationListener {

    void onInitiated();

    void onInitiationFailed(Exception e);

    void onVerified();

    void onVerificationFailed(Exception e);
}
