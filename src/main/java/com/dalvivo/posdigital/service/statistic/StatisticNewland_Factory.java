/*
 * Dagger factory for StatisticNewland that keeps providers for a StatisticRepo, a Context and a
 * NewlandService. Each get() resolves one value per provider and hands them to newInstance, which
 * calls the StatisticNewland constructor. Whether values are reused comes from the providers'
 * scoping.
 */
package com.dalvivo.posdigital.service.statistic;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.NewlandService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticNewland_Factory implements Factory<StatisticNewland> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<NewlandService> newlandServiceProvider;

  public StatisticNewland_Factory(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<NewlandService> newlandServiceProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.newlandServiceProvider = newlandServiceProvider;
  }

  @Override
  public StatisticNewland get() {
    // Resolution runs repo, context, service, matching the constructor. An exception from any
    // provider ends the call with no object built.
    return newInstance(dbProvider.get(), contextProvider.get(), newlandServiceProvider.get());
  }

  public static StatisticNewland_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<NewlandService> newlandServiceProvider) {
    return new StatisticNewland_Factory(dbProvider, contextProvider, newlandServiceProvider);
  }

  public static StatisticNewland newInstance(StatisticRepo db, Context context,
      NewlandService newlandService) {
    return new StatisticNewland(db, context, newlandService);
  }
}
