package com.android.billingclient.api;

import androidx.annotation.Nullable;

/** Stand-in for Google Play Billing (com.android.billingclient:billing), see BillingClient. The account and profile ids that a billing flow was launched with. */
public final class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    @Nullable
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    @Nullable
    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }
}
