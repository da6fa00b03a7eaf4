package com.android.billingclient.api

/** Stand-in for Google Play Billing's Kotlin extensions (billing-ktx), see BillingClient. */
data class ConsumeResult(
    val billingResult: BillingResult,
    val purchaseToken: String?,
)
