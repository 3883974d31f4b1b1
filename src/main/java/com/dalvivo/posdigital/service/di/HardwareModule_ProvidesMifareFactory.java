/*
 * Supplies Mifare objects to a Dagger graph by way of HardwareModule. Each get() call reads the
 * StatisticRepo, PackageManager and HardwareService providers, in that order. It then passes the
 * values with the module to providesMifare, which calls the module's own providesMifare and
 * rejects a null result.
 */
package com.dalvivo.posdigital.service.di;

import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.mifare.Mifare;
import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HardwareModule_ProvidesMifareFactory implements Factory<Mifare> {
  private final HardwareModule module;

  private final Provider<StatisticRepo> dbProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<HardwareService> hardwareServiceProvider;

  public HardwareModule_ProvidesMifareFactory(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<PackageManager> packageManagerProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Mifare get() {
    // Providers are read on each call, not in the constructor. So whether two calls share an
    // instance depends on how those providers and the module are scoped.
    return providesMifare(module, dbProvider.get(), packageManagerProvider.get(), hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesMifareFactory create(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<PackageManager> packageManagerProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesMifareFactory(module, dbProvider, packageManagerProvider, hardwareServiceProvider);
  }

  public static Mifare providesMifare(HardwareModule instance, StatisticRepo db,
      PackageManager packageManager, HardwareService hardwareService) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so this
    // method never returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesMifare(db, packageManager, hardwareService));
  }
}
