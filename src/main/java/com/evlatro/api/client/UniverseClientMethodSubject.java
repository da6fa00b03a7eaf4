package com.evlatro.api.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evlatro.api.SdkConfig;

import org.appplay.lib.client.ClientMethodSubject;

import logging.Logger;
import settings.GameSettings;

/**
 * The app's side of the engine's client calls: each call is handed, on the main thread, to the
 * OnClientMethodInterface set in SdkConfig. Calls made while none is set are logged and dropped.
 */
public class UniverseClientMethodSubject implements ClientMethodSubject {
    private static final String TAG = "ClientMethod";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The activity a call needs is looked up when the call comes, so the context is not kept.
     */
    public UniverseClientMethodSubject(Context context, String plugins) {
        Logger.info(TAG, "client methods ready for " + context.getPackageName() + ", plugins = " + plugins);
    }

    @Override
    public void pay(final String productId, final int payRegion) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                OnClientMethodInterface client = SdkConfig.clientMethodInterface;
                Context current = GameSettings.getContext();
                // A purchase needs an activity to show the store's sheet on.
                if (client == null || !(current instanceof Activity)) {
                    Logger.error(TAG, "pay # no client or no activity, dropped: " + productId);
                    return;
                }
                client.pay((Activity) current, productId, payRegion);
            }
        });
    }

    @Override
    public void setFirebaseUserId(final String userId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                OnClientMethodInterface client = SdkConfig.clientMethodInterface;
                if (client != null) {
                    client.setFirebaseUserId(userId);
                }
            }
        });
    }

    @Override
    public void setFirebaseLog(final String log) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                OnClientMethodInterface client = SdkConfig.clientMethodInterface;
                if (client != null) {
                    client.setFirebaseLog(log);
                }
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
