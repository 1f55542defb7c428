/*
 * Supplies the WooCommerceApi by taking a Retrofit instance from its provider and passing it to
 * AppModule.INSTANCE.provideWooCommerceApi, which decides how the API object is built from that
 * Retrofit.
 */
package com.lanmedex.miorders.di;

import com.lanmedex.miorders.data.api.WooCommerceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideWooCommerceApiFactory implements Factory<WooCommerceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AppModule_ProvideWooCommerceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WooCommerceApi get() {
    return provideWooCommerceApi(retrofitProvider.get());
  }

  public static AppModule_ProvideWooCommerceApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AppModule_ProvideWooCommerceApiFactory(retrofitProvider);
  }

  public static WooCommerceApi provideWooCommerceApi(Retrofit retrofit) {
    // A null result from the module raises a NullPointerException here, so nothing this factory
    // hands out is ever null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWooCommerceApi(retrofit));
  }
}
