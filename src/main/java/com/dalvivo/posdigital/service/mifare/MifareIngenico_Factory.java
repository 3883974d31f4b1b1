/*
 * Builds MifareIngenico objects from a StatisticRepo, a PackageManager and an IngenicoService.
 * get() reads the three providers in that order on every call and passes the values to
 * newInstance, which calls the MifareIngenico constructor directly. It takes the same first two
 * inputs as HardwareModule's Mifare factory, but an IngenicoService in place of HardwareService.
 */
package com.dalvivo.posdigital.service.mifare;

import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.IngenicoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MifareIngenico_Factory implements Factory<MifareIngenico> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<IngenicoService> ingenicoServiceProvider;

  public MifareIngenico_Factory(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<IngenicoService> ingenicoServiceProvider) {
    this.dbProvider = dbProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.ingenicoServiceProvider = ingenicoServiceProvider;
  }

  @Override
  public MifareIngenico get() {
    // Because each provider is read here, a provider that fails or blocks does so at get() time,
    // not when the factory is created.
    return newInstance(dbProvider.get(), packageManagerProvider.get(), ingenicoServiceProvider.get());
  }

  public static MifareIngenico_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<IngenicoService> ingenicoServiceProvider) {
    return new MifareIngenico_Factory(dbProvider, packageManagerProvider, ingenicoServiceProvider);
  }

  public static MifareIngenico newInstance(StatisticRepo db, PackageManager packageManager,
      IngenicoService ingenicoService) {
    return new MifareIngenico(db, packageManager, ingenicoService);
  }
}
