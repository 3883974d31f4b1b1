/*
 * Adapts the HardwareModule's info method into a Factory<Info> that needs a Context and a
 * HardwareService, both taken from providers. get resolves them in that order and calls the static
 * providesInfo, which hands them to the module and throws through checkNotNullFromProvides on a
 * null result.
 */
package com.dalvivo.posdigital.service.di;

import android.content.Context;

import com.dalvivo.posdigital.service.info.Info;
import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HardwareModule_ProvidesInfoFactory implements Factory<Info> {
  private final HardwareModule module;

  private final Provider<Context> contextProvider;

  private final Provider<HardwareService> hardwareServiceProvider;

  public HardwareModule_ProvidesInfoFactory(HardwareModule module,
      Provider<Context> contextProvider, Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Info get() {
    return providesInfo(module, contextProvider.get(), hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesInfoFactory create(HardwareModule module,
      Provider<Context> contextProvider, Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesInfoFactory(module, contextProvider, hardwareServiceProvider);
  }

  // The component calls this directly with its memoized hardware service, so each InfoBinder
  // triggers a new module call.
  public static Info providesInfo(HardwareModule instance, Context context,
      HardwareService hardwareService) {
    return Preconditions.checkNotNullFromProvides(instance.providesInfo(context, hardwareService));
  }
}
