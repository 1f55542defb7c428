/*
 * Dagger factory for MiOrdersDatabase. Each get takes a Context from the provider and hands it to
 * DatabaseModule.provideDatabase through the static provideDatabase, which can also be called
 * directly with a Context. A null result throws in checkNotNullFromProvides.
 */
package com.lanmedex.miorders.di;

import android.content.Context;

import com.lanmedex.miorders.data.local.MiOrdersDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideDatabaseFactory implements Factory<MiOrdersDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MiOrdersDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseFactory(contextProvider);
  }

  public static MiOrdersDatabase provideDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDatabase(context));
  }
}
