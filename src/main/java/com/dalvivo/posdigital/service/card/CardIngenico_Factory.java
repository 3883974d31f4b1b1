/*
 * Builds CardIngenico objects from four dependencies: a StatisticRepo, the PackageManager, a
 * Context and an IngenicoService. The providers are stored at construction, and create is a static
 * shorthand for the constructor. Each get call asks every provider for a value and forwards them
 * to newInstance, which calls the CardIngenico constructor with them in the same order.
 */
package com.dalvivo.posdigital.service.card;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.IngenicoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardIngenico_Factory implements Factory<CardIngenico> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<IngenicoService> hardwareServiceProvider;

  public CardIngenico_Factory(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider, Provider<Context> contextProvider,
      Provider<IngenicoService> hardwareServiceProvider) {
    this.dbProvider = dbProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public CardIngenico get() {
    // Java evaluates arguments left to right, so the providers are asked in order from repo to
    // hardware service. If one throws, the providers after it are never asked and no CardIngenico
    // is built.
    return newInstance(dbProvider.get(), packageManagerProvider.get(), contextProvider.get(), hardwareServiceProvider.get());
  }

  public static CardIngenico_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider, Provider<Context> contextProvider,
      Provider<IngenicoService> hardwareServiceProvider) {
    return new CardIngenico_Factory(dbProvider, packageManagerProvider, contextProvider, hardwareServiceProvider);
  }

  /**
   * Passes its arguments through unchanged, so a null given here reaches the CardIngenico
   * constructor as null.
   */
  public static CardIngenico newInstance(StatisticRepo db, PackageManager packageManager,
      Context context, IngenicoService hardwareService) {
    return new CardIngenico(db, packageManager, context, hardwareService);
  }
}
