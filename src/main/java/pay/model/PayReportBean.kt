package pay.model

/**
 * What a paid order is reported with: the player's uin, the game server's order id, the store's
 * order id, the store's purchase data and the client (order database) version.
 */
data class PayReportBean(
    val uin: String,
    val orderId: Int,
    val paymentOrderId: String,
    val paymentData: String,
    val clientVersion: Int,
)
