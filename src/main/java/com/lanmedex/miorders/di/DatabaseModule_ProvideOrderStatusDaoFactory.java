/*
 * Obtains the OrderStatusDao by fetching a MiOrdersDatabase from the provider on each get and
 * passing it to DatabaseModule.INSTANCE.provideOrderStatusDao. The database therefore has to
 * resolve before the DAO can.
 */
package com.lanmedex.miorders.di;

import com.lanmedex.miorders.data.local.MiOrdersDatabase;
import com.lanmedex.miorders.data.local.OrderStatusDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideOrderStatusDaoFactory implements Factory<OrderStatusDao> {
  private final Provider<MiOrdersDatabase> dbProvider;

  public DatabaseModule_ProvideOrderStatusDaoFactory(Provider<MiOrdersDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public OrderStatusDao get() {
    return provideOrderStatusDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideOrderStatusDaoFactory create(
      Provider<MiOrdersDatabase> dbProvider) {
    return new DatabaseModule_ProvideOrderStatusDaoFactory(dbProvider);
  }

  public static OrderStatusDao provideOrderStatusDao(MiOrdersDatabase db) {
    // The non-null check turns a null DAO from the module into an immediate NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideOrderStatusDao(db));
  }
}
