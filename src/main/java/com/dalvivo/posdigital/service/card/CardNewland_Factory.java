/*
 * Builds CardNewland objects from a StatisticRepo, the PackageManager, a Context and a
 * NewlandService. The four providers are held from construction, and create is a static shorthand
 * for the constructor. Every get call pulls one value from each provider and hands them, in that
 * order, to newInstance, which calls the CardNewland constructor.
 */
package com.dalvivo.posdigital.service.card;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.NewlandService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CardNewland_Factory implements Factory<CardNewland> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<NewlandService> hardwareServiceProvider;

  public CardNewland_Factory(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider, Provider<Context> contextProvider,
      Provider<NewlandService> hardwareServiceProvider) {
    this.dbProvider = dbProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public CardNewland get() {
    // The arguments are evaluated left to right, so the repo provider is asked first and the
    // hardware service provider last. If one throws, the providers after it are not asked and
    // nothing is built.
    return newInstance(dbProvider.get(), packageManagerProvider.get(), contextProvider.get(), hardwareServiceProvider.get());
  }

  public static CardNewland_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider, Provider<Context> contextProvider,
      Provider<NewlandService> hardwareServiceProvider) {
    return new CardNewland_Factory(dbProvider, packageManagerProvider, contextProvider, hardwareServiceProvider);
  }

  /**
   * Lets callers that already hold the four dependencies build a CardNewland directly. The values
   * are forwarded as given, nulls included.
   */
  public static CardNewland newInstance(StatisticRepo db, PackageManager packageManager,
      Context context, NewlandService hardwareService) {
    return new CardNewland(db, packageManager, context, hardwareService);
  }
}
