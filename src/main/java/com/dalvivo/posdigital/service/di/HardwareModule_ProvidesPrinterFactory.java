/*
 * Supplies Printer objects to a Dagger graph through HardwareModule. get() reads the
 * StatisticRepo, Context and HardwareService providers in that order. It passes them, with the
 * module, to the static providesPrinter, which delegates to the module's providesPrinter and
 * refuses a null result.
 */
package com.dalvivo.posdigital.service.di;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.printer.Printer;
import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HardwareModule_ProvidesPrinterFactory implements Factory<Printer> {
  private final HardwareModule module;

  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<HardwareService> hardwareServiceProvider;

  public HardwareModule_ProvidesPrinterFactory(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<Context> contextProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Printer get() {
    // All three providers are queried on every call, so a new Printer may be built each time
    // unless the module or the providers cache one.
    return providesPrinter(module, dbProvider.get(), contextProvider.get(), hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesPrinterFactory create(HardwareModule module,
      Provider<StatisticRepo> dbProvider, Provider<Context> contextProvider,
      Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesPrinterFactory(module, dbProvider, contextProvider, hardwareServiceProvider);
  }

  public static Printer providesPrinter(HardwareModule instance, StatisticRepo db, Context context,
      HardwareService hardwareService) {
    // Throws NullPointerException when the module hands back null; otherwise the module's Printer
    // is returned unchanged.
    return Preconditions.checkNotNullFromProvides(instance.providesPrinter(db, context, hardwareService));
  }
}
