/*
 * Supplies a StatisticRepo, the type the other HardwareModule factories take as their db input. It
 * needs only the module, and each get() calls the module's providesStatisticRepo through a null
 * check.
 */
package com.dalvivo.posdigital.service.di;

import com.dalvivo.posdigital.service.db.StatisticRepo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HardwareModule_ProvidesStatisticRepoFactory implements Factory<StatisticRepo> {
  private final HardwareModule module;

  public HardwareModule_ProvidesStatisticRepoFactory(HardwareModule module) {
    this.module = module;
  }

  @Override
  public StatisticRepo get() {
    return providesStatisticRepo(module);
  }

  public static HardwareModule_ProvidesStatisticRepoFactory create(HardwareModule module) {
    return new HardwareModule_ProvidesStatisticRepoFactory(module);
  }

  public static StatisticRepo providesStatisticRepo(HardwareModule instance) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesStatisticRepo());
  }
}
