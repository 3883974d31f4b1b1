/*
 * Supplies Statistic objects to a Dagger graph through HardwareModule, from StatisticRepo, Context
 * and HardwareService inputs. get() pulls the three values from their providers and forwards them
 * to the static providesStatistic, which calls the module and guards against null.
 */
package com.dalvivo.posdigital.service.di;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.HardwareService;
import com.dalvivo.posdigital.service.statistic.Statistic;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HardwareModule_ProvidesStatisticFactory implements Factory<Statistic> {
  private final HardwareModule module;

  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<HardwareService> hardwareServiceProvider;

  /**
   * Only stores the module and providers. Nothing is resolved until get(), so creating the factory
   * does not obtain any dependency.
   */
  public HardwareModule_ProvidesStatisticFactory(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<Context> contextProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Statistic get() {
    return providesStatistic(module, dbProvider.get(), contextProvider.get(), hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesStatisticFactory create(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<Context> contextProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesStatisticFactory(module, dbProvider, contextProvider, hardwareServiceProvider);
  }

  public static Statistic providesStatistic(HardwareModule instance, StatisticRepo db,
      Context context, HardwareService hardwareService) {
    // A null from the module's providesStatistic becomes a NullPointerException here instead of
    // flowing into the graph.
    return Preconditions.checkNotNullFromProvides(instance.providesStatistic(db, context, hardwareService));
  }
}
