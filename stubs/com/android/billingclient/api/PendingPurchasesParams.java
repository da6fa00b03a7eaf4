package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), see BillingClient. */
public final class PendingPurchasesParams {
    private final boolean oneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) {
        this.oneTimeProducts = oneTimeProducts;
    }

    boolean isOneTimeProductsEnabled() {
        return oneTimeProducts;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {
        }

        @NonNull
        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        /**
         * Without enableOneTimeProducts this stub builds anyway; Play Billing's build throws
         * IllegalArgumentException.
         */
        @NonNull
        public PendingPurchasesParams build() {
            return new PendingPurchasesParams(oneTimeProducts);
        }
    }
}
