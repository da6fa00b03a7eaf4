package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), see BillingClient. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList);
}
