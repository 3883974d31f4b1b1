/*
 * Dagger factory for PrinterNewland that keeps providers for a StatisticRepo, a Context and a
 * NewlandService. Each get() draws one value from every provider and passes them to newInstance,
 * which calls the PrinterNewland constructor. Reuse of those values across calls depends only on
 * how the providers are scoped.
 */
package com.dalvivo.posdigital.service.printer;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.NewlandService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterNewland_Factory implements Factory<PrinterNewland> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<NewlandService> newlandServiceProvider;

  public PrinterNewland_Factory(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<NewlandService> newlandServiceProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.newlandServiceProvider = newlandServiceProvider;
  }

  @Override
  public PrinterNewland get() {
    // Values are drawn in the constructor's parameter order: repo, context, service. A provider
    // that throws stops the build before any PrinterNewland exists.
    return newInstance(dbProvider.get(), contextProvider.get(), newlandServiceProvider.get());
  }

  public static PrinterNewland_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<NewlandService> newlandServiceProvider) {
    return new PrinterNewland_Factory(dbProvider, contextProvider, newlandServiceProvider);
  }

  public static PrinterNewland newInstance(StatisticRepo db, Context context,
      NewlandService newlandService) {
    return new PrinterNewland(db, context, newlandService);
  }
}
