package com.android.billingclient.api

/** Stand-in for Google Play Billing's Kotlin extensions (billing-ktx), see BillingClient. */
data class ProductDetailsResult(
    val billingResult: BillingResult,
    val productDetailsList: List<ProductDetails>?,
)
