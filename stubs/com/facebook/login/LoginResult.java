/*
 * Stand-in for the Facebook SDK's sign-in result, not Facebook's SDK: the token a successful
 * sign-in gave (see com.facebook.FacebookSdk).
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
