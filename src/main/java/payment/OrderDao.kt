package payment

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Reads and writes the `order` table; [OrderDao_Impl] is its hand-written Room implementation.
 */
@Dao
interface OrderDao {
    /** Stores an order (an order with the same id is replaced) and returns its row id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(order: OrderEntity): Long

    @Query("SELECT * FROM `order`")
    fun queryAll(): List<OrderEntity>

    /** Deletes the order with this id and returns the rows deleted. */
    @Query("DELETE FROM `order` WHERE `id` = :orderId")
    fun deleteById(orderId: Int): Int
}
