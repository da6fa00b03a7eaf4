package com.syvatra.business.pay.core.db

import androidx.room.Database
import androidx.room.RoomDatabase
import payment.OrderDao
import payment.OrderEntity

/**
 * The order cache: paid orders that the server has not confirmed yet (table `order`). Room opens
 * the hand-written [OrderDataBase_Impl].
 */
@Database(entities = [OrderEntity::class], version = 1, exportSchema = false)
abstract class OrderDataBase : RoomDatabase() {
    abstract fun orderDao(): OrderDao
}
