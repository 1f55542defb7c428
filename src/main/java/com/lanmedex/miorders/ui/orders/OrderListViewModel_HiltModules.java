/*
 * Registers OrderListViewModel for Hilt's view model lookup. BindsModule places the view model in
 * the HiltViewModelMap under its fully qualified class name, and KeyModule contributes that same
 * name to the key set.
 */
package com.lanmedex.miorders.ui.orders;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OrderListViewModel_HiltModules {
  private OrderListViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match the string returned by KeyModule.provide, so that the map entry and the
     * key-set entry refer to the same view model.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.lanmedex.miorders.ui.orders.OrderListViewModel")
    public abstract ViewModel binds(OrderListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lanmedex.miorders.ui.orders.OrderListViewModel";
    }
  }
}
