/*
 * Dagger factory for StatisticIngenico holding providers for a StatisticRepo, a Context and an
 * IngenicoService. get() asks all three for values on every call and passes them to newInstance,
 * which runs the StatisticIngenico constructor. Sharing of those values is left to the providers.
 */
package com.dalvivo.posdigital.service.statistic;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.IngenicoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticIngenico_Factory implements Factory<StatisticIngenico> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<IngenicoService> ingenicoServiceProvider;

  public StatisticIngenico_Factory(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<IngenicoService> ingenicoServiceProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.ingenicoServiceProvider = ingenicoServiceProvider;
  }

  @Override
  public StatisticIngenico get() {
    // Arguments follow the constructor's order: repo, context, service. If that constructor's
    // parameters change, this call and newInstance must change together.
    return newInstance(dbProvider.get(), contextProvider.get(), ingenicoServiceProvider.get());
  }

  public static StatisticIngenico_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<IngenicoService> ingenicoServiceProvider) {
    return new StatisticIngenico_Factory(dbProvider, contextProvider, ingenicoServiceProvider);
  }

  public static StatisticIngenico newInstance(StatisticRepo db, Context context,
      IngenicoService ingenicoService) {
    return new StatisticIngenico(db, context, ingenicoService);
  }
}
