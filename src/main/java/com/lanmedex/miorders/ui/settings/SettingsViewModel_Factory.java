/*
 * Supplies SettingsViewModel instances to Dagger from four injected providers: a context, app
 * settings, an API config holder and printer preferences. On each get() call, every provider is
 * asked for a value in constructor order, and the results go to newInstance, which builds a new
 * view model. The providers are stored once and never reassigned. Whether the dependencies are
 * shared across view models depends on how those providers are scoped.
 */
package com.lanmedex.miorders.ui.settings;

import android.content.Context;

import com.lanmedex.miorders.data.settings.ApiConfigHolder;
import com.lanmedex.miorders.data.settings.AppSettings;
import com.lanmedex.miorders.data.settings.PrinterPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<ApiConfigHolder> apiConfigHolderProvider;

  private final Provider<PrinterPreferences> printerPreferencesProvider;

  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<ApiConfigHolder> apiConfigHolderProvider,
      Provider<PrinterPreferences> printerPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.apiConfigHolderProvider = apiConfigHolderProvider;
    this.printerPreferencesProvider = printerPreferencesProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call pulls fresh values from all four providers and always returns a new
    // SettingsViewModel, so calling it twice yields two separate instances.
    return newInstance(contextProvider.get(), appSettingsProvider.get(), apiConfigHolderProvider.get(), printerPreferencesProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor; it wraps the given providers without calling
   * any of them yet.
   */
  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<ApiConfigHolder> apiConfigHolderProvider,
      Provider<PrinterPreferences> printerPreferencesProvider) {
    return new SettingsViewModel_Factory(contextProvider, appSettingsProvider, apiConfigHolderProvider, printerPreferencesProvider);
  }

  /**
   * Builds from values already at hand, so a caller holding the dependencies does not need to wrap
   * them in providers.
   */
  public static SettingsViewModel newInstance(Context context, AppSettings appSettings,
      ApiConfigHolder apiConfigHolder, PrinterPreferences printerPreferences) {
    return new SettingsViewModel(context, appSettings, apiConfigHolder, printerPreferences);
  }
}
