/*
 * Dagger factory for StatisticSunmi that needs only a StatisticRepo and a Context and takes no
 * device service. get() resolves both on each call and passes them to newInstance, which calls the
 * StatisticSunmi constructor.
 */
package com.dalvivo.posdigital.service.statistic;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticSunmi_Factory implements Factory<StatisticSunmi> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  public StatisticSunmi_Factory(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public StatisticSunmi get() {
    // The repo is resolved before the context, in the constructor's parameter order. A failing
    // provider leaves no StatisticSunmi built.
    return newInstance(dbProvider.get(), contextProvider.get());
  }

  public static StatisticSunmi_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider) {
    return new StatisticSunmi_Factory(dbProvider, contextProvider);
  }

  public static StatisticSunmi newInstance(StatisticRepo db, Context context) {
    return new StatisticSunmi(db, context);
  }
}
