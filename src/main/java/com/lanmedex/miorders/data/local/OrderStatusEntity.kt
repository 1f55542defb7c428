/*
 * One row per order, holding its device-local status and the time of the last write in
 * milliseconds.
 */
package com.lanmedex.miorders.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "order_status")
data class OrderStatusEntity(
    @PrimaryKey val orderId: Long,
    val status: LocalOrderStatus,
    val updatedAt: Long = System.currentTimeMillis()
)
