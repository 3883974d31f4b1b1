/*
 * Exposes the HardwareModule's LED method as a Factory<Led>. Each get resolves a HardwareService
 * from its provider and passes it through the static providesLed.
 */
package com.dalvivo.posdigital.service.di;

import com.dalvivo.posdigital.service.led.Led;
import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HardwareModule_ProvidesLedFactory implements Factory<Led> {
  private final HardwareModule module;

  private final Provider<HardwareService> hardwareServiceProvider;

  public HardwareModule_ProvidesLedFactory(HardwareModule module,
      Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Led get() {
    return providesLed(module, hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesLedFactory create(HardwareModule module,
      Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesLedFactory(module, hardwareServiceProvider);
  }

  // Throws through checkNotNullFromProvides when the module returns null. The component calls this
  // directly, so each LedBinder comes from a fresh module call.
  public static Led providesLed(HardwareModule instance, HardwareService service) {
    return Preconditions.checkNotNullFromProvides(instance.providesLed(service));
  }
}
