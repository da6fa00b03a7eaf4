/*
 * Only two of billing-ktx's suspend calls exist here; acknowledgePurchase and queryPurchasesAsync
 * are absent.
 */
package com.android.billingclient.api

import kotlinx.coroutines.CompletableDeferred

/*
 * Stand-in for Google Play Billing's Kotlin extensions (billing-ktx), see BillingClient: the
 * asynchronous calls as suspend functions.
 */

suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult {
    val deferred = CompletableDeferred<ProductDetailsResult>()
    queryProductDetailsAsync(params) { billingResult, productDetailsList ->
        deferred.complete(ProductDetailsResult(billingResult, productDetailsList))
    }
    return deferred.await()
}

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult {
    val deferred = CompletableDeferred<ConsumeResult>()
    consumeAsync(params) { billingResult, purchaseToken ->
        deferred.complete(ConsumeResult(billingResult, purchaseToken))
    }
    return deferred.await()
}
