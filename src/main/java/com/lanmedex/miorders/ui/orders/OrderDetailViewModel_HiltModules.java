/*
 * Registers OrderDetailViewModel for Hilt's view model lookup. BindsModule puts the view model
 * into the HiltViewModelMap under its fully qualified class name, and KeyModule adds that same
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

public final class OrderDetailViewModel_HiltModules {
  private OrderDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This string key must stay identical to the one returned by KeyModule.provide, so that the
     * map entry and the key-set entry name the same view model.
     */
    @Binds
    @HiltViewModelMap
    @IntoMap
    @StringKey("com.lanmedex.miorders.ui.orders.OrderDetailViewModel")
    public abstract ViewModel binds(OrderDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.lanmedex.miorders.ui.orders.OrderDetailViewModel";
    }
  }
}
