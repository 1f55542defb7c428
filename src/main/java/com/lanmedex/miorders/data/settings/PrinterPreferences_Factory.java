/*
 * Creates PrinterPreferences from an Android Context that is fetched from the stored provider each
 * time get is called. The static newInstance lets callers that already hold a Context skip the
 * provider.
 */
package com.lanmedex.miorders.data.settings;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterPreferences_Factory implements Factory<PrinterPreferences> {
  private final Provider<Context> contextProvider;

  public PrinterPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrinterPreferences get() {
    // Each call builds a new PrinterPreferences object around whatever Context the provider
    // returns.
    return newInstance(contextProvider.get());
  }

  public static PrinterPreferences_Factory create(Provider<Context> contextProvider) {
    return new PrinterPreferences_Factory(contextProvider);
  }

  public static PrinterPreferences newInstance(Context context) {
    return new PrinterPreferences(context);
  }
}
