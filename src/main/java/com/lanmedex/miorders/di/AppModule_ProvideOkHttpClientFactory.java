/*
 * Produces the OkHttpClient by taking an ApiConfigHolder from the provider and handing it to
 * AppModule.INSTANCE.provideOkHttpClient, which decides how the client is built.
 */
package com.lanmedex.miorders.di;

import com.lanmedex.miorders.data.settings.ApiConfigHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<ApiConfigHolder> holderProvider;

  public AppModule_ProvideOkHttpClientFactory(Provider<ApiConfigHolder> holderProvider) {
    this.holderProvider = holderProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(holderProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(
      Provider<ApiConfigHolder> holderProvider) {
    return new AppModule_ProvideOkHttpClientFactory(holderProvider);
  }

  public static OkHttpClient provideOkHttpClient(ApiConfigHolder holder) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // client fails here rather than in code that later uses it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(holder));
  }
}
