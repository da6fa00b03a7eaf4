package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), see BillingClient. */
public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken);
}
