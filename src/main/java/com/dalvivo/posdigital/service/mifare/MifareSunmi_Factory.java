/*
 * Builds MifareSunmi objects from a StatisticRepo, a PackageManager and a SunmiService. Each get()
 * call reads the three providers in that order and passes the values to newInstance, which calls
 * the MifareSunmi constructor directly.
 */
package com.dalvivo.posdigital.service.mifare;

import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.SunmiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MifareSunmi_Factory implements Factory<MifareSunmi> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<SunmiService> sunmiServiceProvider;

  public MifareSunmi_Factory(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<SunmiService> sunmiServiceProvider) {
    this.dbProvider = dbProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.sunmiServiceProvider = sunmiServiceProvider;
  }

  @Override
  public MifareSunmi get() {
    // Providers are consulted per call, so whether repeated get() calls share dependencies rests
    // on how each provider is bound.
    return newInstance(dbProvider.get(), packageManagerProvider.get(), sunmiServiceProvider.get());
  }

  public static MifareSunmi_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<SunmiService> sunmiServiceProvider) {
    return new MifareSunmi_Factory(dbProvider, packageManagerProvider, sunmiServiceProvider);
  }

  /**
   * Arguments go to the constructor in the same order as the providers are read in get().
   */
  public static MifareSunmi newInstance(StatisticRepo db, PackageManager packageManager,
      SunmiService sunmiService) {
    return new MifareSunmi(db, packageManager, sunmiService);
  }
}
