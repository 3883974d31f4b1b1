/*
 * Builds InfoSunmi objects from an Android Context and a SunmiService for a Dagger graph. get()
 * resolves both providers anew on every call and passes them to newInstance, which simply invokes
 * the InfoSunmi constructor.
 */
package com.dalvivo.posdigital.service.info;

import android.content.Context;

import com.dalvivo.posdigital.service.service.SunmiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InfoSunmi_Factory implements Factory<InfoSunmi> {
  private final Provider<Context> contextProvider;

  private final Provider<SunmiService> hardwareServiceProvider;

  public InfoSunmi_Factory(Provider<Context> contextProvider,
      Provider<SunmiService> hardwareServiceProvider) {
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public InfoSunmi get() {
    return newInstance(contextProvider.get(), hardwareServiceProvider.get());
  }

  /**
   * create and the public constructor are equivalent; create only wraps the constructor call.
   */
  public static InfoSunmi_Factory create(Provider<Context> contextProvider,
      Provider<SunmiService> hardwareServiceProvider) {
    return new InfoSunmi_Factory(contextProvider, hardwareServiceProvider);
  }

  public static InfoSunmi newInstance(Context context, SunmiService hardwareService) {
    return new InfoSunmi(context, hardwareService);
  }
}
