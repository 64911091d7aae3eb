/*
 * Stand-in for the Facebook SDK's callback manager, not Facebook's SDK: the handle under which a
 * screen registers its sign-in callback with LoginManager (see FacebookSdk). As with the SDK, the
 * screen that started the sign-in hands the result it gets back to onActivityResult, and only the
 * callback registered under this manager hears the outcome.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {

    /**
     * True when the result was a sign-in's and went to this manager's callback.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
