/*
 * Singleton that runs Google Play purchases for the app and makes sure each paid order is reported
 * to the game side. toPay stores the pending order, then starts the purchase flow through
 * GooglePayManager. GooglePayManager calls back into onPurchaseAcknowledged or onPurchaseError. A
 * confirmed purchase is saved to OrderRepository first, then sent through PayCallback.report, and
 * the saved order is removed only when the report succeeds. checkPayments sends the saved orders
 * again later. init must run before any other method, because the three lateinit fields are only
 * set there.
 */
package app.billing

import android.app.Activity
import android.content.Context
import app.logging.TagLogger
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pay.PayCallback
import pay.PayResultCallback
import pay.ProductQueryListener
import pay.PurchaseManager
import pay.model.PayReportBean
import pay.model.ProductDetailBean
import payment.OrderEntity
import payment.OrderRepository

// 接入Google支付的通用管理组件

class PayManager private constructor() : GooglePayManager.PurchaseListener {
    // 延迟赋值
    private object SingletonHolder {
        /**
         * Built on first use, when getInstance first touches the holder object.
         */
        val instance = PayManager()
    }

    /**
     * Reading any of these before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mBilling: GooglePayManager
    private lateinit var mBillingCache: OrderRepository
    private lateinit var mImpl: PayCallback

    /**
     * Pending-order state, where -1 and null mean none. setPendingOrder sets it, reset clears it,
     * and the parse methods use it as a fallback.
     */
    private var orderId: Int = -1
    private var userId: String? = null
    private var callback: PayResultCallback? = null

    companion object {
        fun getInstance(): PayManager {
            return SingletonHolder.instance
        }
    }

    fun init(context: Context, impl: PayCallback) {
        mImpl = impl
        mBillingCache = OrderRepository(context)
        // Passes this as the listener, so purchase results from GooglePayManager arrive in
        // onPurchaseAcknowledged and onPurchaseError.
        mBilling = GooglePayManager(context, this)
    }

    // 支付失败
    override fun onPurchaseError(code: Int, message: String?) {
        // 支付失败，重置暂存的orderId和回调
        GlobalScope.launch(Dispatchers.Main) {
            // Runs on the main thread. The callback is called before reset, so it fires once, and
            // the next purchase then starts with no pending order.
            TagLogger.instance.logError("PayManager", "[Google] onPurchaseFail >> code = $code, message = $message")
            callback?.onPaymentFailed(code, message)
            reset()
        }
    }

    // 支付成功
    override fun onPurchaseAcknowledged(purchase: Purchase) {
        // 解析orderId
        val parseOrderId = parseOrderId(purchase)
        // Below zero only when the purchase has no usable profile id and no order is pending.
        if (parseOrderId < 0) {
            onPurchaseError(10006, "invalid orderId # ${purchase.products}")
            return
        }
        // 解析uin 为了安全, 解析的uin只允许当前玩家的uin
        val parseUserId = parseUserId(purchase)
        // Empty when the user id does not match the current player.
        if(parseUserId.isEmpty()) {
            onPurchaseError(10006, "invalid userId # ${purchase.products}")
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            TagLogger.instance.logInfo("PayManager", "[Google] onPurchaseSuccess >> Congratulations!")
            // 暂存付款信息
            val pId = purchase.products[0]
            val paymentOrderId = purchase.orderId!!
            val paymentData = purchase.originalJson
            // The order is saved before it is checked, so a failed report leaves a record that
            // checkPayments can send again.
            mBillingCache.addOrderItem(
                OrderEntity(
                    orderId = parseOrderId,
                    userId = parseUserId,
                    productId = pId,
                    paymentState = 1,
                    paymentOrderId = paymentOrderId,
                    paymentType = 2,
                    paymentData = paymentData,
                )
            )
            // 校验款项
            val data: PayReportBean = PayReportBean(
                uin = parseUserId,
                orderId = parseOrderId,
                paymentOrderId = paymentOrderId,
                paymentData = paymentData,
                clientVersion = PurchaseManager.getInstance().dbVersion
            )
            // Uses shouldCallback = true, so the pending callback learns the outcome.
            verifyPayment(data)
        }
    }

    // 为Google设置当前Order
    fun setPendingOrder(orderId: Int, uin: String, callback: PayResultCallback?) {
        // Only one order can be pending, so a second call replaces the first.
        this.orderId = orderId
        this.userId = uin
        this.callback = callback
    }

    // 销毁资源
    fun release() {
        mBilling.disconnect()
        mBillingCache.close()
        reset()
    }

    // 获取基础信息
    fun parseOrderId(purchase: Purchase): Int {
        // A profile id of "42" gives 42. A profile id of "abc", or none, falls back to the pending
        // orderId, which is -1 if nothing is pending.
        return purchase.accountIdentifiers?.obfuscatedProfileId?.toIntOrNull() ?: orderId
    }
    fun parseUserId(purchase: Purchase): String {
        // Takes the account id first, then the pending userId. Either one is rejected if the
        // current player has since changed.
        val uin = purchase.accountIdentifiers?.obfuscatedAccountId ?: userId ?: ""
        // 安全起见，userId必须是当前玩家
        return if(uin == PurchaseManager.getInstance().uin) uin else ""
    }

    // 用户主动付款
    fun toPay(activity: Activity, productId: String, orderId: Int, uin: String, callback: PayResultCallback?) {
        // Parameters are checked before the service, so bad input fails even when Google Play is
        // missing.
        if (productId.isBlank() || uin.isBlank()) {
            TagLogger.instance.logError("PayManager", "[Google] toPay >> param error! # pId = $productId, uin = $uin")
            callback?.onPaymentFailed(10006, "Param error!")
            return
        }
        if (!mBilling.isPurchaseAvailable()) {
            TagLogger.instance.logError("PayManager", "[Google] Google service is not available!")
            callback?.onPaymentFailed(10000)
            return
        }
        // When the client is ready, the flow starts at once. Otherwise it connects first. The
        // pending order is set just before launch, so a failed connect leaves the earlier state as
        // it was.
        if (mBilling.isReady()) {
            setPendingOrder(orderId, uin, callback)
            mBilling.launchPurchaseFlow(activity, productId, orderId, uin)
        } else {
            mBilling.connect(object : GooglePayManager.ConnectCallback {
                override fun onConnected() {
                    setPendingOrder(orderId, uin, callback)
                    mBilling.launchPurchaseFlow(activity, productId, orderId, uin)
                }

                override fun onConnectFailed(code: Int, message: String?) {
                    // Reports the failure but does not call reset.
                    callback?.onPaymentFailed(code, message)
                }
            })
        }
    }

    // 向Google厂商请求指定的商品信息
    fun queryProductDetails(productIds: List<String>, listener: ProductQueryListener) {
        // The listener is called from this IO coroutine, not from the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            // 延迟1s等待Google链接
            if (!mBilling.isReady()) delay(1000)
            // 主动请求商品信息
            val result = mBilling.queryProductDetails(productIds)
            TagLogger.instance.logDebug("PayManager", "[Google] queryProductDetails >> result = $result")
            // 解析商品信息
            if (result != null && result.billingResult?.responseCode == 0 && result.productDetailsList!!.isNotEmpty()) {
                val productDetailBeanList = mutableListOf<ProductDetailBean>()
                for (product in result.productDetailsList!!) {
                    productDetailBeanList += ProductDetailBean(
                        productId = product.productId,
                        amountName = product.name,
                        priceName = "${product.oneTimePurchaseOfferDetails?.formattedPrice} ${product.oneTimePurchaseOfferDetails?.priceCurrencyCode}"
                    )
                }
                listener.onQuerySuccess(productDetailBeanList)
            } else {
                // Uses -1 when no result came back at all.
                listener.onQueryFailed(result?.billingResult?.responseCode ?: -1, result?.billingResult?.debugMessage)
            }
        }
    }

    // 提交验证
    // 1.付款后，做一次校验
    // 2.checkPayments时，对缓存订单做一次校验
    suspend fun verifyPayment(request: PayReportBean, shouldCallback: Boolean = true) {
        val result = mImpl.report(request)
        TagLogger.instance.logVerbose("PayManager", "[Google] toVerifyPayment >> result = $result")
        // Code 13 is handled the same as success.
        if (result.isSuccess || result.code == 13) {
            // 标记成功
            if (shouldCallback) {
                // checkPayments passes false, so sending saved orders again never touches the
                // callback or state of a purchase that is in progress.
                callback?.onPaymentSuccess(request.orderId)
                reset()
            }
        } else {
            // 标记失败
            if (shouldCallback) {
                // Goes through onPurchaseError, which reports on the main thread and then resets.
                onPurchaseError(result.code, result.msg)
            }
            // The saved order is kept, so a later checkPayments can try it again.
            return
        }
        // 清除付款缓存
        mBillingCache.removeOrderItem(request.orderId)
    }

    fun checkPayments(uin: String) {
        // Runs on Dispatchers.Default, which is GlobalScope's dispatcher when none is given.
        GlobalScope.launch() {
            if (uin.isBlank()) {
                TagLogger.instance.logError("PayManager", "[Google] checkPayments >> No uin!")
                return@launch
            }
            // Orders are handled one after another. Each verifyPayment suspends until its report
            // returns, and only then does connect run.
            val list = mBillingCache.loadOrderItems()
            for (item in list) {
                TagLogger.instance.logVerbose("PayManager", "[Google] checkPayments >> order = $item")
                // 只操作当前玩家的订单
                if (item.userId == uin) {
                    val data: PayReportBean = PayReportBean(
                        uin = item.userId,
                        orderId = item.orderId,
                        paymentOrderId = item.paymentOrderId,
                        paymentData = item.paymentData,
                        clientVersion = PurchaseManager.getInstance().dbVersion
                    )
                    verifyPayment(data, false)
                }
            }
            // 连接Google服务
            mBilling.connect()
        }
    }

    // 重置状态
    fun reset() {
        // Puts the pending state back to its "none" values.
        orderId = -1
        userId = null
        callback = null
    }
}
