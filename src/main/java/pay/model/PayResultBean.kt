package pay.model

/**
 * A verification result handed back to PayManager: [code] 0 is success, [data] the order id.
 */
data class PayResultBean @JvmOverloads constructor(
    val code: Int = 0,
    val msg: String? = null,
    val data: Any? = null,
) {
    val isSuccess: Boolean
        get() = code == 0
}
