/*
 * Stand-in for the Facebook Android SDK (sign-in service, not rebuilt): hands an activity result
 * to the login callback registered with LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {

    // True when the result was the login screen's, which the callback then gets.
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        public FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LoginManager.REQUEST_CODE) {
                return false;
            }
            LoginManager.getInstance().onLoginResult(resultCode, data, callback);
            return true;
        }
    }
}
