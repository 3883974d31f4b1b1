/*
 * Dagger factory for PrinterIngenico that holds three providers: a StatisticRepo, a Context and an
 * IngenicoService. On every call, get() asks each provider for a value and hands the three to
 * newInstance, which calls the PrinterIngenico constructor. Whether those values are shared or
 * fresh is decided by the providers, not by this class.
 */
package com.dalvivo.posdigital.service.printer;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.IngenicoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterIngenico_Factory implements Factory<PrinterIngenico> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<IngenicoService> ingenicoServiceProvider;

  public PrinterIngenico_Factory(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<IngenicoService> ingenicoServiceProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.ingenicoServiceProvider = ingenicoServiceProvider;
  }

  @Override
  public PrinterIngenico get() {
    // Arguments are fetched in constructor order: repo, then context, then service. Keep this
    // order in step with the PrinterIngenico constructor, since the repo and the context differ
    // only by type.
    return newInstance(dbProvider.get(), contextProvider.get(), ingenicoServiceProvider.get());
  }

  public static PrinterIngenico_Factory create(Provider<StatisticRepo> dbProvider,
      Provider<Context> contextProvider, Provider<IngenicoService> ingenicoServiceProvider) {
    return new PrinterIngenico_Factory(dbProvider, contextProvider, ingenicoServiceProvider);
  }

  public static PrinterIngenico newInstance(StatisticRepo db, Context context,
      IngenicoService ingenicoService) {
    return new PrinterIngenico(db, context, ingenicoService);
  }
}
