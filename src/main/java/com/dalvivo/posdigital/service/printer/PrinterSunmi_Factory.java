/*
 * Dagger factory for PrinterSunmi holding providers for a StatisticRepo, a Context and a
 * SunmiService. get() resolves all three on each call and forwards them to newInstance, which
 * calls the PrinterSunmi constructor. The providers alone decide whether instances are shared.
 */
package com.dalvivo.posdigital.service.printer;

import android.content.Context;

import com.dalvivo.posdigital.service.db.StatisticRepo;
import com.dalvivo.posdigital.service.service.SunmiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterSunmi_Factory implements Factory<PrinterSunmi> {
  private final Provider<StatisticRepo> dbProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SunmiService> sunmiServiceProvider;

  public PrinterSunmi_Factory(Provider<StatisticRepo> dbProvider, Provider<Context> contextProvider,
      Provider<SunmiService> sunmiServiceProvider) {
    this.dbProvider = dbProvider;
    this.contextProvider = contextProvider;
    this.sunmiServiceProvider = sunmiServiceProvider;
  }

  @Override
  public PrinterSunmi get() {
    // The order matches the PrinterSunmi constructor: repo, context, service. If any provider
    // throws, no printer is built and the exception reaches the caller.
    return newInstance(dbProvider.get(), contextProvider.get(), sunmiServiceProvider.get());
  }

  public static PrinterSunmi_Factory create(Provider<StatisticRepo> dbProvider, Provider<Context> contextProvider,
      Provider<SunmiService> sunmiServiceProvider) {
    return new PrinterSunmi_Factory(dbProvider, contextProvider, sunmiServiceProvider);
  }

  public static PrinterSunmi newInstance(StatisticRepo db, Context context,
      SunmiService sunmiService) {
    return new PrinterSunmi(db, context, sunmiService);
  }
}
