/*
 * Room database with one table, order_status, at version 1, where Converters lets it store
 * LocalOrderStatus as text.
 */
package com.lanmedex.miorders.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [OrderStatusEntity::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class MiOrdersDatabase : RoomDatabase() {
    abstract fun orderStatusDao(): OrderStatusDao
}
