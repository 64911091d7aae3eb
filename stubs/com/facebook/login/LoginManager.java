/*
 * Stand-in for the Facebook SDK's login manager, not Facebook's SDK: signs in to the Facebook
 * account given to the stand-in, or fails when there is none (see com.facebook.FacebookSdk). The
 * outcome comes back as the SDK's does: as an activity result for the fragment that asked, which
 * hands it to its CallbackManager, whose registered callback hears it.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginManager {

    /**
     * The request code of the sign-in's activity result.
     */
    private static final int LOGIN_REQUEST_CODE = 0xFACE;

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    /**
     * Signs in with the account on this device; the fragment gets the result later, on the main
     * thread.
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(FacebookSdk.signInToken());
                fragment.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
            }
        });
    }

    /**
     * Stand-in plumbing for CallbackManager: tells the callback registered under the manager how
     * the sign-in went; false for a result that is not a sign-in's or a manager without callback.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("No Facebook account is signed in on this device"));
        }
        return true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
