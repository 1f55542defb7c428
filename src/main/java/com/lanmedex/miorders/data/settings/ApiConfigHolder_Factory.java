/*
 * Supplies ApiConfigHolder objects, which need no dependencies, through a single shared factory
 * instance returned by create.
 */
package com.lanmedex.miorders.data.settings;

import dagger.internal.Factory;

public final class ApiConfigHolder_Factory implements Factory<ApiConfigHolder> {
  @Override
  public ApiConfigHolder get() {
    return newInstance();
  }

  public static ApiConfigHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiConfigHolder newInstance() {
    return new ApiConfigHolder();
  }

  /**
   * The holder class is initialised only when create first reads INSTANCE, which makes creating
   * the one factory lazy and thread-safe.
   */
  private static final class InstanceHolder {
    private static final ApiConfigHolder_Factory INSTANCE = new ApiConfigHolder_Factory();
  }
}
