/*
 * Stand-in for the Facebook SDK's callback, not Facebook's SDK: how a sign-in reports its outcome
 * (see FacebookSdk).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
