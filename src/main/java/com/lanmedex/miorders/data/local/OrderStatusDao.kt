/*
 * Room access to order_status, where both queries emit again whenever the table changes and upsert
 * writes rows.
 */
package com.lanmedex.miorders.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderStatusDao {
    @Query("SELECT * FROM order_status WHERE orderId = :orderId")
    fun observe(orderId: Long): Flow<OrderStatusEntity?>

    @Query("SELECT * FROM order_status")
    fun observeAll(): Flow<List<OrderStatusEntity>>

    /**
     * REPLACE overwrites any row that has the same orderId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: OrderStatusEntity)
}
