/*
 * Creates OrderListViewModel objects from an OrderRepository, an OrderStatusRepository and an
 * ApiConfigHolder, which are kept as providers until get is called. get resolves one value from
 * each provider in constructor order and delegates to newInstance. Callers that already hold the
 * three objects can also call newInstance directly.
 */
package com.lanmedex.miorders.ui.orders;

import com.lanmedex.miorders.data.local.OrderStatusRepository;
import com.lanmedex.miorders.data.repository.OrderRepository;
import com.lanmedex.miorders.data.settings.ApiConfigHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderListViewModel_Factory implements Factory<OrderListViewModel> {
  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<OrderStatusRepository> orderStatusRepositoryProvider;

  private final Provider<ApiConfigHolder> configHolderProvider;

  /**
   * create and this constructor take the providers in the same order as newInstance takes the
   * values.
   */
  public OrderListViewModel_Factory(Provider<OrderRepository> orderRepositoryProvider,
      Provider<OrderStatusRepository> orderStatusRepositoryProvider,
      Provider<ApiConfigHolder> configHolderProvider) {
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.orderStatusRepositoryProvider = orderStatusRepositoryProvider;
    this.configHolderProvider = configHolderProvider;
  }

  @Override
  public OrderListViewModel get() {
    // Each call yields a new view model. Whether the three dependencies are shared between view
    // models depends only on what the providers return.
    return newInstance(orderRepositoryProvider.get(), orderStatusRepositoryProvider.get(), configHolderProvider.get());
  }

  public static OrderListViewModel_Factory create(
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<OrderStatusRepository> orderStatusRepositoryProvider,
      Provider<ApiConfigHolder> configHolderProvider) {
    return new OrderListViewModel_Factory(orderRepositoryProvider, orderStatusRepositoryProvider, configHolderProvider);
  }

  public static OrderListViewModel newInstance(OrderRepository orderRepository,
      OrderStatusRepository orderStatusRepository, ApiConfigHolder configHolder) {
    return new OrderListViewModel(orderRepository, orderStatusRepository, configHolder);
  }
}
