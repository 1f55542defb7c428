/*
 * Assembles an OrderDetailViewModel from six dependencies: the order and order-status
 * repositories, the WiFi print service, the printer preferences, the API config holder and a
 * SavedStateHandle. The factory only stores providers, and nothing is resolved until get runs. get
 * then pulls one value from each provider and passes them to newInstance, which calls the view
 * model's constructor. The constructor, create, get and newInstance all list the dependencies in
 * the same order, which is the order the view model's constructor expects.
 */
package com.lanmedex.miorders.ui.orders;

import androidx.lifecycle.SavedStateHandle;

import com.lanmedex.miorders.data.local.OrderStatusRepository;
import com.lanmedex.miorders.data.repository.OrderRepository;
import com.lanmedex.miorders.data.settings.ApiConfigHolder;
import com.lanmedex.miorders.data.settings.PrinterPreferences;
import com.lanmedex.miorders.print.WiFiPrintService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OrderDetailViewModel_Factory implements Factory<OrderDetailViewModel> {
  private final Provider<OrderRepository> orderRepositoryProvider;

  private final Provider<OrderStatusRepository> orderStatusRepositoryProvider;

  private final Provider<WiFiPrintService> wifiPrintServiceProvider;

  private final Provider<PrinterPreferences> printerPreferencesProvider;

  private final Provider<ApiConfigHolder> configHolderProvider;

  /**
   * Holds the provider for the SavedStateHandle, which is passed as the last constructor argument
   * and is fetched afresh on each get.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public OrderDetailViewModel_Factory(Provider<OrderRepository> orderRepositoryProvider,
      Provider<OrderStatusRepository> orderStatusRepositoryProvider,
      Provider<WiFiPrintService> wifiPrintServiceProvider,
      Provider<PrinterPreferences> printerPreferencesProvider,
      Provider<ApiConfigHolder> configHolderProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.orderRepositoryProvider = orderRepositoryProvider;
    this.orderStatusRepositoryProvider = orderStatusRepositoryProvider;
    this.wifiPrintServiceProvider = wifiPrintServiceProvider;
    this.printerPreferencesProvider = printerPreferencesProvider;
    this.configHolderProvider = configHolderProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public OrderDetailViewModel get() {
    // Resolves the providers left to right in constructor order. An exception from any one of them
    // stops construction before the view model exists, and each successful call yields a new view
    // model.
    return newInstance(orderRepositoryProvider.get(), orderStatusRepositoryProvider.get(), wifiPrintServiceProvider.get(), printerPreferencesProvider.get(), configHolderProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Static counterpart of the constructor, with the same six providers in the same order.
   */
  public static OrderDetailViewModel_Factory create(
      Provider<OrderRepository> orderRepositoryProvider,
      Provider<OrderStatusRepository> orderStatusRepositoryProvider,
      Provider<WiFiPrintService> wifiPrintServiceProvider,
      Provider<PrinterPreferences> printerPreferencesProvider,
      Provider<ApiConfigHolder> configHolderProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new OrderDetailViewModel_Factory(orderRepositoryProvider, orderStatusRepositoryProvider, wifiPrintServiceProvider, printerPreferencesProvider, configHolderProvider, savedStateHandleProvider);
  }

  /**
   * Lets callers that already hold all six objects build the view model directly, with no
   * providers involved.
   */
  public static OrderDetailViewModel newInstance(OrderRepository orderRepository,
      OrderStatusRepository orderStatusRepository, WiFiPrintService wifiPrintService,
      PrinterPreferences printerPreferences, ApiConfigHolder configHolder,
      SavedStateHandle savedStateHandle) {
    return new OrderDetailViewModel(orderRepository, orderStatusRepository, wifiPrintService, printerPreferences, configHolder, savedStateHandle);
  }
}
