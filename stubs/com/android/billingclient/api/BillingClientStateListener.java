package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), see BillingClient. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}
