/*
 * Builds OrderStatusRepository instances for dependency injection. get pulls a DAO from the
 * provider and creates a new repository on every call, so the factory caches nothing. create wraps
 * a provider, and newInstance builds a repository from a DAO the caller already holds.
 */
package com.lanmedex.miorders.data.local;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class OrderStatusRepository_Factory implements Factory<OrderStatusRepository> {
  private final Provider<OrderStatusDao> daoProvider;

  public OrderStatusRepository_Factory(Provider<OrderStatusDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public OrderStatusRepository get() {
    return newInstance(daoProvider.get());
  }

  public static OrderStatusRepository_Factory create(Provider<OrderStatusDao> daoProvider) {
    return new OrderStatusRepository_Factory(daoProvider);
  }

  public static OrderStatusRepository newInstance(OrderStatusDao dao) {
    return new OrderStatusRepository(dao);
  }
}
