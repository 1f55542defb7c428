/*
 * Builds OrderRepository objects by taking a WooCommerceApi and an ApiConfigHolder from the two
 * providers stored at construction and passing them to the repository's constructor.
 */
package com.lanmedex.miorders.data.repository;

import com.lanmedex.miorders.data.api.WooCommerceApi;
import com.lanmedex.miorders.data.settings.ApiConfigHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderRepository_Factory implements Factory<OrderRepository> {
  private final Provider<WooCommerceApi> apiProvider;

  private final Provider<ApiConfigHolder> configHolderProvider;

  public OrderRepository_Factory(Provider<WooCommerceApi> apiProvider,
      Provider<ApiConfigHolder> configHolderProvider) {
    this.apiProvider = apiProvider;
    this.configHolderProvider = configHolderProvider;
  }

  @Override
  public OrderRepository get() {
    // Asks each provider for a value on every call and then constructs a new repository, so one
    // factory can produce any number of repositories.
    return newInstance(apiProvider.get(), configHolderProvider.get());
  }

  public static OrderRepository_Factory create(Provider<WooCommerceApi> apiProvider,
      Provider<ApiConfigHolder> configHolderProvider) {
    return new OrderRepository_Factory(apiProvider, configHolderProvider);
  }

  public static OrderRepository newInstance(WooCommerceApi api, ApiConfigHolder configHolder) {
    return new OrderRepository(api, configHolder);
  }
}
