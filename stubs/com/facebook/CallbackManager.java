/*
 * Stand-in for the Facebook SDK's callback manager, not Facebook's SDK: the handle under which a
 * screen registers its sign-in callback with LoginManager (see FacebookSdk). The stand-in opens no
 * Facebook screen, so there is no activity result to hand on.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
