/*
 * Fills the application's two injected fields, taking one value from each provider. A caller can
 * use injectMembers with the stored providers, or call the static setters with ready values.
 * Because the setters assign the fields directly, MiOrdersApplication must keep appSettings and
 * apiConfigHolder non-private.
 */
package com.lanmedex.miorders;

import com.lanmedex.miorders.data.settings.ApiConfigHolder;
import com.lanmedex.miorders.data.settings.AppSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class MiOrdersApplication_MembersInjector implements MembersInjector<MiOrdersApplication> {
  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<ApiConfigHolder> apiConfigHolderProvider;

  public MiOrdersApplication_MembersInjector(Provider<AppSettings> appSettingsProvider,
      Provider<ApiConfigHolder> apiConfigHolderProvider) {
    this.appSettingsProvider = appSettingsProvider;
    this.apiConfigHolderProvider = apiConfigHolderProvider;
  }

  // Static factory that only wraps the two providers. No value is fetched until injectMembers
  // runs.
  public static MembersInjector<MiOrdersApplication> create(
      Provider<AppSettings> appSettingsProvider,
      Provider<ApiConfigHolder> apiConfigHolderProvider) {
    return new MiOrdersApplication_MembersInjector(appSettingsProvider, apiConfigHolderProvider);
  }

  // Calls each provider's get once per injection, appSettings before apiConfigHolder. Whether
  // repeated calls share an instance depends on the provider's scope.
  @Override
  public void injectMembers(MiOrdersApplication instance) {
    injectAppSettings(instance, appSettingsProvider.get());
    injectApiConfigHolder(instance, apiConfigHolderProvider.get());
  }

  // Overwrites any value already in the field. A null argument is stored as given.
  public static void injectAppSettings(MiOrdersApplication instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectApiConfigHolder(MiOrdersApplication instance,
      ApiConfigHolder apiConfigHolder) {
    instance.apiConfigHolder = apiConfigHolder;
  }
}
