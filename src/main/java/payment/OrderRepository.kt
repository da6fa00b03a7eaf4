/*
 * Stores payment orders in a Room database encrypted through SQLCipher's SupportFactory, with the
 * name and key taken from PurchaseManager. An in-memory map keyed by orderId stops duplicate
 * inserts. The first add fills that map through loadOrderItems, and removals update both the map
 * and the table. Each suspend method runs on the IO dispatcher.
 */
package payment

import android.content.Context

import androidx.room.Room

import com.syvatra.business.pay.core.db.OrderDataBase

import app.logging.TagLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

import pay.PurchaseManager

class OrderRepository(context: Context) {
    private val database = Room.databaseBuilder(
        context,
            OrderDataBase::class.java,
            PurchaseManager.instance.dbName
        ).openHelperFactory(
            SupportFactory(
                SQLiteDatabase.getBytes(
                    PurchaseManager.instance.dbKey.toCharArray()
                )
            )
        ).build()

    fun close() = database.close()
    /**
     * Null until the first load; after that it mirrors the rows this instance has loaded, added or
     * removed.
     */
    private var cache: HashMap<Int, OrderEntity>? = null

    // 已缓存的订单不重复插入，插入成功时返回新行 id
    suspend fun addOrderItem(orderItem: OrderEntity) = withContext(Dispatchers.IO){
        try {
            if (cache == null) {
                loadOrderItems()
            }
            if (!cache!!.containsKey(orderItem.orderId)) {
                cache!![orderItem.orderId] = orderItem
                database.orderDao().insert(orderItem)
            }else{
                TagLogger.instance.logVerbose("PayManager", "[Google] addOrderItem >> ${orderItem.orderId} exist!")

            }

        } catch (e: Exception) {
            // Any failure, including a failed load or insert, is logged and the call returns
            // normally.
            TagLogger.instance.logDebug("PayManager", "[Google] addOrderItem >> e = ${e.localizedMessage}")
        }

    }

    suspend fun removeOrderItem(orderId: Int): Unit = withContext(Dispatchers.IO){
        cache?.remove(orderId)
        database.orderDao().deleteById(orderId)
    }

    suspend fun loadOrderItems(): List<OrderEntity> = withContext(Dispatchers.IO) {
        val outlist = mutableListOf<OrderEntity>()
        // Replaces any existing cache with a fresh map, so after each load it holds exactly the
        // rows in the table.
        cache = HashMap()
        database.orderDao().queryAll().forEach {
            cache!![it.orderId] = it
            outlist.add(it)
        }
        return@withContext outlist
    }
}
