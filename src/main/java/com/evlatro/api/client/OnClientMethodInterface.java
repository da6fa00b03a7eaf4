package com.evlatro.api.client;

import android.app.Activity;

import logging.Logger;

/**
 * What the host app does when the engine calls the client: set with
 * SdkConfig.setClientMethodInterface. Every method has a default that only logs, so an app
 * overrides what it supports.
 */
public interface OnClientMethodInterface {
    String TAG = "ClientMethod";

    /**
     * The engine asks to buy a product; runs on the main thread with the current activity.
     */
    default void pay(Activity activity, String productId, int payRegion) {
        Logger.info(TAG, "pay # productId = " + productId + ", payRegion = " + payRegion);
    }

    default void setFirebaseUserId(String userId) {
        Logger.debug(TAG, "setFirebaseUserId # " + userId);
    }

    default void setFirebaseLog(String log) {
        Logger.debug(TAG, "setFirebaseLog # " + log);
    }
}
