/*
 * Adapts the HardwareModule's beeper method into a Factory<Beeper> that draws a HardwareService
 * from a provider. get resolves the service and calls the static providesBeeper, which passes it
 * to the module and throws through checkNotNullFromProvides if the module returns null.
 */
package com.dalvivo.posdigital.service.di;

import com.dalvivo.posdigital.service.beeper.Beeper;
import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HardwareModule_ProvidesBeeperFactory implements Factory<Beeper> {
  private final HardwareModule module;

  private final Provider<HardwareService> hardwareServiceProvider;

  public HardwareModule_ProvidesBeeperFactory(HardwareModule module,
      Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Beeper get() {
    return providesBeeper(module, hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesBeeperFactory create(HardwareModule module,
      Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesBeeperFactory(module, hardwareServiceProvider);
  }

  // The component calls this static form directly with its memoized hardware service, so it never
  // needs an instance of this factory.
  public static Beeper providesBeeper(HardwareModule instance, HardwareService hardwareService) {
    return Preconditions.checkNotNullFromProvides(instance.providesBeeper(hardwareService));
  }
}
