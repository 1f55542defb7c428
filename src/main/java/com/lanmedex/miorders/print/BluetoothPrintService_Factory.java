/*
 * Builds a BluetoothPrintService from a Context supplied by the stored provider. get resolves the
 * Context on each call and newInstance does the construction, so both paths produce a new service
 * object.
 */
package com.lanmedex.miorders.print;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BluetoothPrintService_Factory implements Factory<BluetoothPrintService> {
  private final Provider<Context> contextProvider;

  public BluetoothPrintService_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothPrintService get() {
    return newInstance(contextProvider.get());
  }

  public static BluetoothPrintService_Factory create(Provider<Context> contextProvider) {
    return new BluetoothPrintService_Factory(contextProvider);
  }

  public static BluetoothPrintService newInstance(Context context) {
    return new BluetoothPrintService(context);
  }
}
