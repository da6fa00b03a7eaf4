package pay

/**
 * The result of one purchase started from the shop, on the main thread: success carries the order
 * id, failure a PayManager or billing code and its message.
 */
interface PayResultCallback {
    fun onPaymentSuccess(status: Int)

    fun onPaymentFailed(status: Int, error: String? = null)
}
