/*
 * Fills the orderRepository field of a MiOrdersFcmService that already exists, rather than
 * constructing one. It uses an OrderRepository taken from the provider each time injectMembers
 * runs.
 */
package com.lanmedex.miorders.fcm;

import com.lanmedex.miorders.data.repository.OrderRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MiOrdersFcmService_MembersInjector implements MembersInjector<MiOrdersFcmService> {
  private final Provider<OrderRepository> orderRepositoryProvider;

  public MiOrdersFcmService_MembersInjector(
      Provider<OrderRepository> orderRepositoryProvider) {
    this.orderRepositoryProvider = orderRepositoryProvider;
  }

  public static MembersInjector<MiOrdersFcmService> create(
      Provider<OrderRepository> orderRepositoryProvider) {
    return new MiOrdersFcmService_MembersInjector(orderRepositoryProvider);
  }

  @Override
  public void injectMembers(MiOrdersFcmService instance) {
    // The provider is consulted on every injection, so each service instance receives whatever
    // repository the provider returns at that moment.
    injectOrderRepository(instance, orderRepositoryProvider.get());
  }

  public static void injectOrderRepository(MiOrdersFcmService instance,
      OrderRepository orderRepository) {
    // This direct field write needs orderRepository to be non-private. Until this line runs, the
    // field keeps its earlier value.
    instance.orderRepository = orderRepository;
  }
}
