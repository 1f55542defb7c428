/*
 * Creates WiFiPrintService objects, which depend on both an Android Context and
 * PrinterPreferences. The factory keeps one provider for each, resolves them each time get is
 * called and hands both values to newInstance.
 */
package com.lanmedex.miorders.print;

import android.content.Context;

import com.lanmedex.miorders.data.settings.PrinterPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WiFiPrintService_Factory implements Factory<WiFiPrintService> {
  private final Provider<Context> contextProvider;

  private final Provider<PrinterPreferences> printerPreferencesProvider;

  public WiFiPrintService_Factory(Provider<Context> contextProvider,
      Provider<PrinterPreferences> printerPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.printerPreferencesProvider = printerPreferencesProvider;
  }

  @Override
  public WiFiPrintService get() {
    // The Context is requested before the PrinterPreferences, and if either provider throws, no
    // service is built.
    return newInstance(contextProvider.get(), printerPreferencesProvider.get());
  }

  public static WiFiPrintService_Factory create(Provider<Context> contextProvider,
      Provider<PrinterPreferences> printerPreferencesProvider) {
    return new WiFiPrintService_Factory(contextProvider, printerPreferencesProvider);
  }

  public static WiFiPrintService newInstance(Context context,
      PrinterPreferences printerPreferences) {
    return new WiFiPrintService(context, printerPreferences);
  }
}
