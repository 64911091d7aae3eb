/*
 * Bound service that keeps a set of TalravikServiceCallback listeners and builds an
 * ITalravikServiceCallback stub whose three methods fan out connection, presence and message
 * updates to every listener. The stub is created in onCreate through initMessengerConfiguration,
 * which is handed a config built from the user's stored name, phone and comm credentials. Clients
 * bind to get the service through MyBinder and then register or unregister their callbacks. All
 * access to the listener set goes through the set's own lock.
 */
package com.talravik.app.service;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.talravik.app.messenger.ITalravikServiceCallback;
import com.talravik.app.messenger.TalravikMessengerConfig;
import com.talravik.app.messenger.service.TalravikServiceCallback;
import com.talravik.app.messenger.utils.Logger;
import com.talravik.app.preferences.Preferences;

import java.util.LinkedHashSet;
import java.util.Set;

public class XmppServiceOld extends Service {

    private Intent xmppServiceIntent;

    private ServiceConnection xmppServiceConnection;

    private ITalravikServiceCallback.Stub talravikServiceCallback;

    /**
     * LinkedHashSet delivers updates in registration order and ignores a callback registered
     * twice.
     */
    private final Set<TalravikServiceCallback> callbacks = new LinkedHashSet<>();

    private void initMessengerConfiguration(final TalravikMessengerConfig messengerConfiguration) {
        /*
        * Create the interface for communication between the service and the application
        */
        createUICallback();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initMessengerConfiguration(new TalravikMessengerConfig(
                Preferences.USER_NAME.get(),
                Preferences.USER_PHONE_DEFAULT.get(),
                Preferences.COMM_USER.get(),
                Preferences.COMM_SECURITY.get()
        ));
    }

    /**
     * Local binder: onBind always returns the same instance, whose getService exposes this service
     * object to clients in the same process.
     */
    public class MyBinder extends Binder {

        public XmppServiceOld getService() {
            return XmppServiceOld.this;
        }

    }

    private MyBinder myBinder = new MyBinder();

    public XmppServiceOld() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Callback instance from the service that will execute callback method for the client
     */
    private void createUICallback() {

        // Each method logs the update and then calls every registered callback while holding the
        // set's lock, so register and unregister from other threads wait until the dispatch
        // finishes.
        talravikServiceCallback = new ITalravikServiceCallback.Stub() {
            @Override
            public void connectionStateChanged(int connectionState) throws RemoteException {
                Logger.v(getClass().getSimpleName(),
                        "connectionStateChanged :: connectionState = " + connectionState);
                synchronized (callbacks) {
                    for (TalravikServiceCallback callback : callbacks) {
                        callback.connectionStateChanged(connectionState);
                    }
                }
            }

            @Override
            public void onPresenceChanged(String user, int presence) throws RemoteException {
                Logger.v(getClass().getSimpleName(),
                        "onPresenceChanged :: user = " + user + "; presence = " + presence);
                synchronized (callbacks) {
                    for (TalravikServiceCallback callback : callbacks) {
                        callback.onPresenceChanged(user, presence);
                    }
                }
            }

            @Override
            public void onNewMessage(String user, String message) throws RemoteException {
                Logger.v(getClass().getSimpleName(),
                        "onNewMessage :: user = " + user + "; message = " + message);
                synchronized (callbacks) {
                    for (TalravikServiceCallback callback : callbacks) {
                        callback.onNewMessage(user, message);
                    }
                }
            }
        };
    }

    /**
     * A second registration of the same callback is a no-op, so it still gets each update once.
     */
    public void registerTalravikServiceCallback(TalravikServiceCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }

    }

    /**
     * Removing a callback that was never registered does nothing.
     */
    public void unregisterTalravikServiceCallback(TalravikServiceCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }


}
