/*
 * Builds InfoIngenico objects for a Dagger graph from an Android Context and an IngenicoService.
 * get() reads both providers on each call and hands the values to newInstance, which calls the
 * InfoIngenico constructor directly, with no module method in between.
 */
package com.dalvivo.posdigital.service.info;

import android.content.Context;

import com.dalvivo.posdigital.service.service.IngenicoService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InfoIngenico_Factory implements Factory<InfoIngenico> {
  private final Provider<Context> contextProvider;

  /**
   * Typed as IngenicoService, so the graph must bind that specific service for this factory to
   * resolve.
   */
  private final Provider<IngenicoService> hardwareServiceProvider;

  public InfoIngenico_Factory(Provider<Context> contextProvider,
      Provider<IngenicoService> hardwareServiceProvider) {
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public InfoIngenico get() {
    return newInstance(contextProvider.get(), hardwareServiceProvider.get());
  }

  public static InfoIngenico_Factory create(Provider<Context> contextProvider,
      Provider<IngenicoService> hardwareServiceProvider) {
    return new InfoIngenico_Factory(contextProvider, hardwareServiceProvider);
  }

  public static InfoIngenico newInstance(Context context, IngenicoService hardwareService) {
    return new InfoIngenico(context, hardwareService);
  }
}
