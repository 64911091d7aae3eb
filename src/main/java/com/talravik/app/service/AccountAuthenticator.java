/*
 * Answers the system account manager for this app's account type. addAccount returns an intent
 * that opens LoginActivity, and hasFeatures reports that no feature is present. Requests for
 * properties, credentials and tokens throw UnsupportedOperationException, since the app holds none
 * for this account.
 */
package com.talravik.app.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talravik.app.view.activity.LoginActivity;

/**
 * Authenticator of the account type com.talravik.app.account. The app adds the account itself
 * when the user logs in and holds no tokens for it, so adding an account from the system settings
 * opens the app's login and everything else is unsupported.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Kept so that addAccount can build the login intent.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The response is put into the intent so the login screen can report the new account back
        // to the account manager.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        // Returning KEY_INTENT instead of an account tells the account manager to start this
        // activity to finish adding the account.
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    /**
     * Property, credential and token requests are not supported for this account type, and each of
     * them throws.
     */
    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // The answer is false for any list of features, including an empty one.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
