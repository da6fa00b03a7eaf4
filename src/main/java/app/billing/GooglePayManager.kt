/*
 * Wraps a Play Billing client for one-time ("inapp") products. It connects with retries, starts a
 * purchase flow for a product id, and consumes each purchase that is reported in the PURCHASED
 * state, reporting every outcome to a PurchaseListener. Purchases reach handlePurchases either
 * through onPurchasesUpdated or through a query of owned in-app purchases. The client is built
 * once in init and never rebuilt, so after disconnect clears it this instance cannot be reused.
 */
package app.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.TagLogger

/**
 * Registers itself as the client's PurchasesUpdatedListener, so every purchase flow started here
 * ends in onPurchasesUpdated.
 */
class GooglePayManager(context: Context, private val listener: PurchaseListener) : PurchasesUpdatedListener {

    /**
     * Reports how connect ended. onConnectFailed gets the billing response code and debug message,
     * or the fixed code 10000 with no message when the service disconnected and the retries were
     * used up.
     */
    interface ConnectCallback {
        fun onConnected()
        fun onConnectFailed(resultCode: Int, message: String ?= null)
    }

    /**
     * Errors carry a numeric code that tells which step failed (10001 to 10005 in this class),
     * along with the billing result text.
     */
    interface PurchaseListener {
        fun onPurchaseAcknowledged(purchase: Purchase)
        fun onPurchaseError(error: Int, message: String?)
    }

    private val maxRetries = 3
    /**
     * Shared by every nested connect attempt; it is reset to 0 on success and when the attempt
     * gives up.
     */
    private var retryCount = 0

    /**
     * Set just before a retry calls connect again; while it is true, further failure callbacks
     * return early.
     */
    private var connecting = false  // 連接GP中

    private var billingClient: BillingClient? = null

    /**
     * Pending purchases are enabled for one-time products, so a purchase can arrive in a PENDING
     * state before it becomes PURCHASED.
     */
    init {
        billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener(this)
                .build()
    }

    /**
     * OK consumes the reported purchases. ITEM_ALREADY_OWNED re-queries the owned in-app purchases
     * so that an unconsumed one is consumed. Any other code is reported as 10003.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        TagLogger.instance.logVerbose("PayManager", "[Google] onPurchasesUpdated >> billingResult = $billingResult," +
                " purchases = $purchases")

        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                handlePurchases(purchases)
                return
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // 已经拥有该商品
                queryInAppPurchases()
            }
            else -> {
                listener.onPurchaseError(10003, billingResult.toString())
            }
        }
    }

    /**
     * 連線Google
     */
    fun connect(callback: ConnectCallback ?= null) {
        // Connect GooglePlay
        billingClient!!.startConnection(object: BillingClientStateListener {
            // On OK, resets the retry state and hands control to the callback; with no callback,
            // it queries owned purchases so that any left unconsumed get consumed.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    TagLogger.instance.logInfo("PayManager", "connectGooglePlay >> The BillingClient is ready.")

                    retryCount = 0
                    connecting = false
                    if (callback !=null) callback.onConnected()
                    else queryInAppPurchases()

                } else {
                    TagLogger.instance.logError("PayManager", "connectGooglePlay >> Error! # $billingResult")

                    // A failure that arrives while a retry is marked in progress stops here, so it
                    // neither retries nor reaches the callback.
                    if (connecting) return

                    // Example: a first failure with retryCount 0 sets it to 1, marks connecting
                    // and calls connect again with the same callback. Once retryCount has reached
                    // 3, the counters reset and the callback gets the code and debug message.
                    if (retryCount < maxRetries) {
                        retryCount++
                        connecting = true
                        connect(callback)
                    }
                    else {
                        retryCount = 0
                        connecting = false
                        if (callback !=null) callback.onConnectFailed(billingResult.responseCode, billingResult.debugMessage)
                    }

                }
            }

            // Follows the same retry rules as a failed setup, but reports the fixed code 10000
            // when it gives up.
            override fun onBillingServiceDisconnected() {
                // Retry the connection up to maxRetries times.
                TagLogger.instance.logError("PayManager", "connectGooglePlay >> onBillingServiceDisconnected")

                if (connecting) return

                if (retryCount < maxRetries) {
                    retryCount++
                    connecting = true
                    connect(callback)
                }
                else {
                    retryCount = 0
                    connecting = false
                    if (callback !=null) callback.onConnectFailed(10000)
                }
            }
        })
    }

    /**
     * 消耗已購買的商品，並將結果通知 listener
     * @param purchases 購買資料，為 null 時不處理
     */
    fun handlePurchases(purchases: List<Purchase>?) {
        // Returns at once. The work runs in a coroutine on the default dispatcher, so the listener
        // is called later and off the main thread.
        GlobalScope.launch {

            purchases ?: return@launch

            // Purchases are handled one at a time; each consume is awaited before the next
            // purchase starts.
            for (purchase in purchases) {

                // Only PURCHASED entries are consumed; PENDING and other states are only logged.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                    val result = withContext(Dispatchers.IO) {
                        val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()

                        // Uses the suspending KTX extension. Consuming a one-time product makes it
                        // purchasable again.
                        return@withContext billingClient!!.consumePurchase(consumeParams)
                    }

                    // Success is reported with the original Purchase; a failed consume reports
                    // 10004 with the consume result text.
                    if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        listener.onPurchaseAcknowledged(purchase)
                    }
                    else listener.onPurchaseError(10004, result.toString())


                } else {
                    TagLogger.instance.logError("PayManager", "[Google] handleOKPurchase >> no purchased # $purchase")
                }

            }

        }
    }

    fun isReady(): Boolean {
        // Returns false once disconnect has cleared the client.
        return billingClient?.isReady ?: false
    }

    fun isPurchaseAvailable(): Boolean {

        // Returns false when there is no client; otherwise returns true only if the feature check
        // answers OK.
        val featureResult = billingClient?.isFeatureSupported("fff") ?: return false
        return featureResult.responseCode == BillingClient.BillingResponseCode.OK

    }

    /**
     * 一次性訂閱
     */
    private fun queryInAppPurchases() {
        // The result arrives asynchronously in the callback and is handed to
        // handleInAppQueryResult.
        billingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()) { billingResult, purchases ->
            handleInAppQueryResult(billingResult, purchases)
        }
    }

    /**
     * On OK, the full owned list goes to handlePurchases, which consumes only its PURCHASED
     * entries; any other code is reported as 10005.
     */
    private fun handleInAppQueryResult(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // 查询商品成功
            TagLogger.instance.logInfo("PayManager", "[Google] queryInAppPurchasesAsync >>success # $purchases")

            handlePurchases(purchases)

        } else {
            // 其他的查詢商品的錯誤
            listener.onPurchaseError(10005, billingResult.toString())

        }
    }

    /**
     * 關閉GPPayManager並中止與Google的Billing連線
     */
    fun disconnect() {
        // 如果已成功建立連線則需中斷連結，否則忽略
        billingClient?.let {
            // endConnection is called only on a ready client, but the reference is cleared in
            // either case.
            if (it.isReady) {
                TagLogger.instance.logInfo("PayManager", "[Google] onDestroy >> to end connection!")
                it.endConnection()
            }
        }

        billingClient = null
    }

    /**
     * 啟動 Google 一次性商品的購買流程
     */
    fun launchPurchaseFlow(activity: Activity, productId: String, psn: Int, uin: String) {
        // Query the product details of productId
        GlobalScope.launch(Dispatchers.IO) {
            // Returns null when the client has been cleared. Success needs a non-null result, an
            // OK code and a non-empty list; any other outcome falls through to the 10001 report at
            // the end.
            val productDetailsResult = queryProductDetails(mutableListOf(productId))

            // Check the query result
            if (productDetailsResult != null
                    && productDetailsResult.billingResult?.responseCode == BillingClient.BillingResponseCode.OK
                    && productDetailsResult.productDetailsList!!.isNotEmpty()) {

                TagLogger.instance.logInfo("PayManager", "[Google] toPayInAppPurchase >> query success # $productDetailsResult")

                // 換取查詢 Product (商品) 的個體
                for (productDetail in productDetailsResult.productDetailsList!!) {

                    // 比較查詢到的 Product Id 與現要購買的 Product Id 是否相同
                    if (productDetail.productId == productId) {

                        val billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetail).build()))
                                .setObfuscatedAccountId(uin)
                                .setObfuscatedProfileId(psn.toString())
                                .build()

                        // This code only says whether the flow started; the purchase outcome
                        // arrives later in onPurchasesUpdated.
                        val launchResult = billingClient!!.launchBillingFlow(activity, billingFlowParams)

                        when (launchResult.responseCode) {

                            BillingClient.BillingResponseCode.OK -> {
                                TagLogger.instance.logInfo("PayManager",
                                        "[Google] toPayInAppPurchase >> launch billing flow success!")
                            }

                            // Re-queries the owned purchases so that the earlier, unconsumed
                            // purchase is consumed and reported.
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                                TagLogger.instance.logVerbose("PayManager",
                                        "[Google] toPayInAppPurchase >> already owned # $productDetail")
                                queryInAppPurchases()
                            }

                            else -> {
                                // A launch error is reported as 10002 with the launch result text.
                                listener.onPurchaseError(10002, launchResult.toString())
                            }
                        }

                        // Leaves after the first product whose id matches. Example: a query for
                        // "a" that returns OK with only "b" reaches the 10001 report with the OK
                        // result text.
                        return@launch
                    }

                }
            }

            // Query failed or the product was not found
            listener.onPurchaseError(10001, productDetailsResult?.billingResult.toString())

        }

    }

    /**
     * Builds one "inapp" product entry per id, then returns null if the client has been cleared.
     * Otherwise it returns the suspending query's result, which carries the response code and the
     * product details list.
     */
    suspend fun queryProductDetails(productIds: List<String>): ProductDetailsResult? = withContext(Dispatchers.IO)
    {
        // 產生 Products
        val products = ArrayList<QueryProductDetailsParams.Product>()
        for (productId in productIds) {
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build()
            products.add(product)
        }

        val client = billingClient ?: return@withContext null

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build()

        client.queryProductDetails(queryProductDetailsParams)
    }

}
