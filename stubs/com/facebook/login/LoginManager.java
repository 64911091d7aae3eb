/*
 * Stand-in for the Facebook SDK's login manager, not Facebook's SDK: signs in to the Facebook
 * account given to the stand-in, or fails when there is none (see com.facebook.FacebookSdk).
 */
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {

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
     * Signs in with the account on this device; the registered callbacks hear the outcome later,
     * on the main thread.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = FacebookSdk.signInToken();
                AccessToken.setCurrentAccessToken(token);
                List<FacebookCallback<LoginResult>> listeners = new ArrayList<>(callbacks.values());
                for (FacebookCallback<LoginResult> callback : listeners) {
                    if (token != null) {
                        callback.onSuccess(new LoginResult(token));
                    } else {
                        callback.onError(new FacebookException("No Facebook account is signed in on this device"));
                    }
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
