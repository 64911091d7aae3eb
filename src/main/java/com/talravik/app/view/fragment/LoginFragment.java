/*
 * Shows the login layout and runs the Facebook sign-in for it. A tap on the button asks the shared
 * LoginManager for the profile read permissions. The answer returns through onActivityResult into
 * this fragment's callback manager, which hands it to the callback registered in onCreate. That
 * callback turns the outcome into bus traffic: success posts a LoginEvent with status 1, an error
 * is counted and posted as an error notification, and a cancel is only logged. The callback is
 * registered in onCreate and unregistered in onDestroy, so it is tied to the fragment's lifetime.
 */
package com.talravik.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.talravik.app.R;
import com.talravik.app.TalraVikApp;
import com.talravik.app.events.LoginEvent;
import com.talravik.app.events.NotificationEvent;
import com.talravik.app.util.StatisticsUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The login page under the tour: signing in with Facebook starts the sign-up (LoginEvent 1).
 */
public class LoginFragment extends BaseFragment {

    /**
     * What the sign-up reads from the profile: name, e-mail, gender and birthday.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday");

    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, before onCreateView wires the button, so it already exists when the
        // first sign-in result is forwarded to it.
        callbackManager = CallbackManager.Factory.create();
        // LoginManager is a process-wide singleton, which is why this registration is undone in
        // onDestroy rather than left in place.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the status is carried; nothing from the LoginResult is put into the event.
                TalraVikApp.bus().post(new LoginEvent().changeStatus(1));
            }

            @Override
            public void onCancel() {
                Log.d("LoginFragment", "Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                StatisticsUtil.sendEvent(StatisticsUtil.STATISTICS_ERROR_FACEBOOK_LOGIN);
                // The SDK error's own message becomes the notification text.
                TalraVikApp.bus().post(new NotificationEvent(getActivity(), NotificationEvent.ERROR)
                        .setMessage(error.getMessage()));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initializeFragment(view);

        view.findViewById(R.id.btn_facebook_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment rather than its activity makes the result come back to this
                // fragment's onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(LoginFragment.this, READ_PERMISSIONS);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook sign-in answers here; its callback hears it through the callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregistered before the superclass teardown, mirroring the registration made right after
        // super.onCreate.
        LoginManager.getInstance().unregisterCallback(callbackManager);
        super.onDestroy();
    }
}
