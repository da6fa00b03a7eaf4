/*
 * Room row for one payment order, keyed by orderId; only paymentState and paymentData are mutable,
 * and clientVersion defaults to PurchaseManager's dbVersion at creation.
 */
package payment

import androidx.room.Entity
import androidx.room.PrimaryKey

import pay.PurchaseManager

@Entity
data class OrderEntity(@PrimaryKey val orderId: Int,
                       val userId: String,
                       val productId: String,
                       val paymentType: Int,
                       val paymentOrderId: String,

                       var paymentState: Int,
                       var paymentData: String,
                       val clientVersion: Int = PurchaseManager.instance.dbVersion
)
