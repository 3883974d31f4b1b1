/*
 * Wraps the HardwareModule's card method as a Factory<Card> with four dependencies held as
 * Providers: the statistic repo, the package manager, the context and the hardware service. get
 * resolves all four in that order and passes them to the static providesCard, which calls the
 * module and throws through checkNotNullFromProvides on a null result. The component builds this
 * factory through create and wraps it in DoubleCheck, so the card is built once and shared there.
 */
package com.dalvivo.posdigital.service.di;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dalvivo.posdigital.service.card.Card;
import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HardwareModule_ProvidesCardFactory implements Factory<Card> {
  private final HardwareModule module;

  // Named db but supplies the StatisticRepo; its position in the constructor and in create must
  // match the component's call.
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<HardwareService> hardwareServiceProvider;

  public HardwareModule_ProvidesCardFactory(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<PackageManager> packageManagerProvider,
      Provider<Context> contextProvider, Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Card get() {
    // Every call resolves each provider again; any caching comes from whatever wraps this factory.
    return providesCard(module, dbProvider.get(), packageManagerProvider.get(), contextProvider.get(), hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesCardFactory create(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<PackageManager> packageManagerProvider,
      Provider<Context> contextProvider, Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesCardFactory(module, dbProvider, packageManagerProvider, contextProvider, hardwareServiceProvider);
  }

  public static Card providesCard(HardwareModule instance, StatisticRepo db,
      PackageManager packageManager, Context context, HardwareService hardwareService) {
    return Preconditions.checkNotNullFromProvides(instance.providesCard(db, packageManager, context, hardwareService));
  }
}
