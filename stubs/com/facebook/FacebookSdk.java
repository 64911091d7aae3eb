/*
 * Stand-in for the Facebook Android SDK (core and login), not Facebook's SDK. There is no Facebook
 * app or server here: the account that is signed in to Facebook "on this device" is a profile given
 * to the stand-in, and sign-in and the Graph "me" request answer from it.
 *
 * Behaviour:
 * - sdkInitialize(context) has nothing to set up here.
 * - LoginManager.logInWithReadPermissions(fragment, ...) signs in, later on the main thread: with a
 *   profile given, the profile's access token becomes the current one
 *   (AccessToken.getCurrentAccessToken()); the fragment gets the sign-in's activity result, and the
 *   FacebookCallback registered under the CallbackManager it hands the result to gets onSuccess;
 *   with no profile given, it gets onError (nobody is signed in to Facebook here).
 *   LoginManager.logOut() clears the current token.
 * - GraphRequest.newMeRequest(token, callback).executeAsync() answers, later on the main thread,
 *   with the profile as Facebook's "me" object (id, name, email, gender, birthday; only the fields
 *   asked for in the "fields" parameter when one is given) when the token is the profile's current
 *   token, and with a null object otherwise (as the SDK reports an error).
 *
 * Hook for the start command and tests: setSignInProfile(id, token, name, email, gender, birthday)
 * gives the profile (birthday in Facebook's form: MM/dd/yyyy, MM/dd or yyyy; a null field is left
 * out of the "me" object); clearSignInProfile() takes it away.
 */
package com.facebook;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookSdk {

    private static String profileToken;
    private static JSONObject profile;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }

    /**
     * Stand-in hook: the Facebook account signed in on this device.
     */
    public static synchronized void setSignInProfile(String id, String token, String name, String email,
                                                     String gender, String birthday) {
        if (id == null || token == null) {
            throw new IllegalArgumentException("A Facebook profile needs an id and a token");
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", id);
            me.putOpt("name", name);
            me.putOpt("email", email);
            me.putOpt("gender", gender);
            me.putOpt("birthday", birthday);
            profile = me;
            profileToken = token;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stand-in hook: nobody is signed in to Facebook on this device any more.
     */
    public static synchronized void clearSignInProfile() {
        profile = null;
        profileToken = null;
    }

    /**
     * Stand-in plumbing for LoginManager: the token a sign-in gives now, or null when nobody is
     * signed in to Facebook here.
     */
    public static synchronized AccessToken signInToken() {
        if (profile == null) {
            return null;
        }
        return new AccessToken(profileToken, profile.optString("id"));
    }

    /**
     * The "me" object for a token, or null when the token is not the signed-in profile's.
     */
    static synchronized JSONObject me(AccessToken token) {
        if (profile == null || token == null || !profileToken.equals(token.getToken())) {
            return null;
        }
        try {
            return new JSONObject(profile.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
