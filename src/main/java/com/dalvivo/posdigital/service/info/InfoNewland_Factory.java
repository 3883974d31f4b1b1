/*
 * Builds InfoNewland objects from an Android Context and a NewlandService. Each get() call reads
 * both providers, Context first, and passes the values to newInstance, which invokes the
 * InfoNewland constructor with no module step.
 */
package com.dalvivo.posdigital.service.info;

import android.content.Context;

import com.dalvivo.posdigital.service.service.NewlandService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InfoNewland_Factory implements Factory<InfoNewland> {
  private final Provider<Context> contextProvider;

  private final Provider<NewlandService> hardwareServiceProvider;

  public InfoNewland_Factory(Provider<Context> contextProvider,
      Provider<NewlandService> hardwareServiceProvider) {
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public InfoNewland get() {
    return newInstance(contextProvider.get(), hardwareServiceProvider.get());
  }

  public static InfoNewland_Factory create(Provider<Context> contextProvider,
      Provider<NewlandService> hardwareServiceProvider) {
    return new InfoNewland_Factory(contextProvider, hardwareServiceProvider);
  }

  /**
   * Static entry for building an InfoNewland from values already in hand, bypassing the providers.
   */
  public static InfoNewland newInstance(Context context, NewlandService hardwareService) {
    return new InfoNewland(context, hardwareService);
  }
}
