package pay

import pay.model.PayReportBean
import pay.model.PayResultBean

/**
 * The app's side of a payment: reports a paid order to the game server, which verifies it and
 * credits the player. Code 0 (or 13, already credited) lets PayManager drop the cached order.
 */
interface PayCallback {
    suspend fun report(payReportBean: PayReportBean): PayResultBean
}
