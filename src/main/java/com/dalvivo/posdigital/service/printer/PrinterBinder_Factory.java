/*
 * Dagger factory that builds a PrinterBinder around one Printer. Each get() pulls a Printer from
 * the held provider and passes it to newInstance, so every call makes a new binder. create() only
 * wraps the provider.
 */
package com.dalvivo.posdigital.service.printer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterBinder_Factory implements Factory<PrinterBinder> {
  private final Provider<Printer> printerProvider;

  public PrinterBinder_Factory(Provider<Printer> printerProvider) {
    this.printerProvider = printerProvider;
  }

  @Override
  public PrinterBinder get() {
    return newInstance(printerProvider.get());
  }

  public static PrinterBinder_Factory create(Provider<Printer> printerProvider) {
    return new PrinterBinder_Factory(printerProvider);
  }

  public static PrinterBinder newInstance(Printer printer) {
    return new PrinterBinder(printer);
  }
}
