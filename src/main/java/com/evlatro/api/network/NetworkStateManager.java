/*
 * Singleton that reports a network type code and a 1–3 signal level, and relays connectivity
 * changes to one registered callback. startNetworkListening registers a NetworkChangedReceiver for
 * CONNECTIVITY_CHANGE. Each broadcast refreshes the cached networkType through networkCallback and
 * passes getNetworkType's code to the callback given to setCallback. getNetworkSignalLevel
 * computes the Wi-Fi level from RSSI on the spot. The mobile level instead comes from
 * mobileSignalLevel, which a MyPhoneStateListener updates in the background and which stops after
 * each reading. GameSettings supplies the context, and most methods return a fallback value while
 * it is null.
 */
package com.evlatro.api.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import settings.GameSettings;
import logging.Logger;
import netinfo.NetworkTypeHelper;
import threading.TaskExecutor;

public class NetworkStateManager {
    public static final String TAG = "NetworkStateManager";
    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * object.
     */
    public static volatile NetworkStateManager instance = null;
    public NetworkTypeHelper.NetType networkType;
    public NetworkChangedReceiver networkChangedReceiver;
    /**
     * Created once, then reused and rebound by each setupPhoneStateListener call.
     */
    public volatile MyPhoneStateListener phoneStateListener = null;


    /**
     * Starts at 3, so a mobile query made before any listener reading returns 3.
     */
    public int mobileSignalLevel = 3;
    public NetworkChangedReceiver.Callback callback;

    /**
     * The broadcast's int argument is ignored. The type is re-read from NetworkTypeHelper, and if
     * that throws, the previously cached type is kept.
     */
    public final NetworkChangedReceiver.Callback networkCallback = new NetworkChangedReceiver.Callback() {

        @Override
        public void onNetworkCallback(int type) {
            try {
                networkType = NetworkTypeHelper.getNetworkType();
            } catch (Exception ignore) {
            }

            // The outer callback gets getNetworkType's code (0–5 or -1), not the value the
            // receiver passed in.
            if (NetworkStateManager.this.callback != null) {
                NetworkStateManager.this.callback.onNetworkCallback(NetworkStateManager.this.getNetworkType());
            }
        }
    };

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every missing service, info object or state gives the fallback 1. Wi-Fi is checked before
     * mobile.
     */
    public int getNetworkSignalLevel() {
        WifiInfo connectionInfo;
        if (GameSettings.getContext() == null) {
            return 1;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) GameSettings.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return 1;
        }
        // While Wi-Fi is connected or connecting, its RSSI decides the answer and mobile is never
        // checked.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            NetworkInfo.State wifiState = wifiNetworkInfo.getState();
            if (wifiState == null) {
                return 1;
            }
            if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                WifiManager wifiManager = (WifiManager) GameSettings.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!(wifiManager == null || (connectionInfo = wifiManager.getConnectionInfo()) == null)) {
                    Logger.debug(TAG, "GetNetworkSignal wifi rssi=" + connectionInfo.getRssi());
                    // RSSI 0..-60 gives 3, so -55 gives 3. -61..-75 gives 2, so -70 gives 2. A
                    // weaker or positive RSSI gives 1.
                    if (connectionInfo.getRssi() <= 0 && connectionInfo.getRssi() >= -60) {
                        Logger.debug(TAG, "GetNetworkSignal wifi 3");
                        return 3;
                    } else if (connectionInfo.getRssi() < -60 && connectionInfo.getRssi() >= -75) {
                        Logger.debug(TAG, "GetNetworkSignal wifi 2");
                        return 2;
                    } else {
                        Logger.debug(TAG, "GetNetworkSignal wifi 1");
                    }
                }
                // Also reached when the WifiManager or its connection info is null.
                return 1;
            }
        }
        NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo == null) {
            return 1;
        }
        NetworkInfo.State mobileState = mobileNetworkInfo.getState();
        if (mobileState == null) {
            return 1;
        }
        // A mobile network that is neither connected nor connecting counts as level 1.
        if (mobileState != NetworkInfo.State.CONNECTED && mobileState != NetworkInfo.State.CONNECTING) {
            return 1;
        }
        // The listener starts on TaskExecutor, so this call returns the level stored earlier. A
        // new reading only affects later calls; the very first call returns the initial 3.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                NetworkStateManager.this.checkPermissionAndStartListening(GameSettings.getContext());
            }
        });
        Logger.debug(TAG, "GetNetworkSignal mobile 4=" + this.mobileSignalLevel);
        return this.mobileSignalLevel;
    }

    /**
     * checkSelfPermission returns 0 only when the permission is granted. Without READ_PHONE_STATE
     * no listener starts, and mobileSignalLevel keeps its last value.
     */
    public final void checkPermissionAndStartListening(Context context) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
            return;
        }
        setupPhoneStateListener(context);
    }

    /**
     * Fills the cached type lazily, then maps it: Wi-Fi gives 1, no network gives 0, and 2G–5G
     * give 2–5. An enum value not listed, or any exception (including a null type reaching the
     * switch), leaves -1.
     */
    public int getNetworkType() {
        int code = -1;
        try {
            if (GameSettings.getContext() == null) {
                return -1;
            }
            if (this.networkType == null) {
                this.networkType = NetworkTypeHelper.getNetworkType();
            }
            switch (this.networkType) {
                case NETWORK_2G:
                    code = 2;
                    break;
                case NETWORK_3G:
                    code = 3;
                    break;
                case NETWORK_4G:
                    code = 4;
                    break;
                case NETWORK_5G:
                    code = 5;
                    break;
                case NETWORK_WIFI:
                    code = 1;
                    break;
                case NETWORK_NO:
                    code = 0;
                    break;
            }
        } catch (Exception ignore) {
        }
        return code;
    }

    /**
     * Stops the listener before storing the level, so each start yields one reading for the next
     * getNetworkSignalLevel call.
     */
    public final void onSignalLevelChanged(int level) {
        if (this.phoneStateListener != null) {
            this.phoneStateListener.stopListening();
        }
        this.mobileSignalLevel = level;
    }


    /**
     * setup runs on every call, rebinding the context and callback. stopListening comes before
     * startListening so the listener is never registered twice; only Error is caught around it.
     */
    public final void setupPhoneStateListener(Context context) {
        if (this.phoneStateListener == null) {
            this.phoneStateListener = new MyPhoneStateListener();
        }
        this.phoneStateListener.setup(context, level -> onSignalLevelChanged(level));
        try {
            this.phoneStateListener.stopListening();
        } catch (Error ignore) {
        }
        this.phoneStateListener.startListening();
    }

    /**
     * Any existing receiver is unregistered and dropped first, so repeated calls leave one
     * receiver. When GameSettings has no context, the receiver is created but not registered.
     */
    public void startNetworkListening() {
        try {
            if (this.networkChangedReceiver != null) {
                try {
                    stopNetworkListening();
                    this.networkChangedReceiver = null;
                } catch (Exception ignore) {
                }
            }
            if (this.networkChangedReceiver == null) {
                this.networkChangedReceiver = new NetworkChangedReceiver(GameSettings.getApplication(), this.networkCallback);
                IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                if (GameSettings.getContext() != null) {
                    GameSettings.getContext().registerReceiver(this.networkChangedReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "onCreate(): e = " + e.getLocalizedMessage());
        }
    }

    public void setCallback(NetworkChangedReceiver.Callback callback) {
        this.callback = callback;
    }

    /**
     * Unregister failures, such as for a receiver that was never registered, are logged rather
     * than thrown. The field is not cleared here.
     */
    public void stopNetworkListening() {
        if (!(GameSettings.getContext() == null || this.networkChangedReceiver == null)) {
            try {
                GameSettings.getContext().unregisterReceiver(this.networkChangedReceiver);
            } catch (Exception e) {
                Logger.error("appplay.lib", "NetworkChangedReceiver has not been unregistered: e = " + e.getLocalizedMessage());
            }
        }
    }
}
