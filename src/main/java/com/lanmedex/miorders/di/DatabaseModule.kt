/*
 * Provides the app's Room database, built once as a singleton on a file named "miorders.db", and
 * hands its order-status DAO to anything that injects one.
 */
package com.lanmedex.miorders.di

import android.content.Context
import androidx.room.Room
import com.lanmedex.miorders.data.local.MiOrdersDatabase
import com.lanmedex.miorders.data.local.OrderStatusDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): MiOrdersDatabase {
        return Room.databaseBuilder(
            context,
            MiOrdersDatabase::class.java,
            "miorders.db"
        ).build()
    }

    /**
     * This provider is not scoped, so each injection asks the singleton database for its DAO
     * again.
     */
    @Provides
    fun provideOrderStatusDao(db: MiOrdersDatabase): OrderStatusDao {
        return db.orderStatusDao()
    }
}
