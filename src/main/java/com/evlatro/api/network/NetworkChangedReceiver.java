/*
 * Checks that the intent is the connectivity action, then takes the ConnectivityManager from the
 * stored context, or from the receiving context when none was stored. It reads the active network,
 * logs its type and passes that type to the callback; a network that exists but is not connected
 * counts as none.
 */
package com.evlatro.api.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import logging.Logger;

/**
 * Receives the connectivity broadcast and tells its callback the type of the active network
 * (a ConnectivityManager TYPE_* value, -1 for none).
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    public interface Callback {
        void onNetworkCallback(int type);
    }

    private final Context context;
    private final Callback callback;

    public NetworkChangedReceiver(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // The constructor's context wins, so a receiver built with a null context still works
        // through the broadcast's own context.
        Context ctx = this.context != null ? this.context : context;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Example: connected Wi-Fi gives TYPE_WIFI; a network still connecting, or a missing
        // ConnectivityManager, gives -1.
        int type = (info != null && info.isConnected()) ? info.getType() : -1;
        Logger.debug("NetworkChangedReceiver", "onReceive # active network type = " + type);
        // With a null callback the receiver only logs.
        if (callback != null) {
            callback.onNetworkCallback(type);
        }
    }
}
