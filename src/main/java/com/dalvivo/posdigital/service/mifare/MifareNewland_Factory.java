/*
 * Builds MifareNewland objects from a StatisticRepo, a PackageManager and a NewlandService. On
 * each get() call the providers are read in that order. The values go to newInstance, which
 * invokes the MifareNewland constructor without any module step.
 */
package com.dalvivo.posdigital.service.mifare;

import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.NewlandService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MifareNewland_Factory implements Factory<MifareNewland> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<NewlandService> newlandServiceProvider;

  /**
   * Only stores the providers. Nothing is resolved until get(), so building the factory never
   * resolves the repo, package manager or service.
   */
  public MifareNewland_Factory(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<NewlandService> newlandServiceProvider) {
    this.dbProvider = dbProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.newlandServiceProvider = newlandServiceProvider;
  }

  @Override
  public MifareNewland get() {
    return newInstance(dbProvider.get(), packageManagerProvider.get(), newlandServiceProvider.get());
  }

  public static MifareNewland_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<NewlandService> newlandServiceProvider) {
    return new MifareNewland_Factory(dbProvider, packageManagerProvider, newlandServiceProvider);
  }

  /**
   * Lets callers that already hold the three values build a MifareNewland without going through
   * providers.
   */
  public static MifareNewland newInstance(StatisticRepo db, PackageManager packageManager,
      NewlandService newlandService) {
    return new MifareNewland(db, packageManager, newlandService);
  }
}
