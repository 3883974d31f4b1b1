/*
 * Makes the HardwareModule's hardware-service method available as a Factory<HardwareService> with
 * no dependencies, and rejects a null result through checkNotNullFromProvides.
 */
package com.dalvivo.posdigital.service.di;

import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HardwareModule_ProvidesHardwareServiceFactory implements Factory<HardwareService> {
  private final HardwareModule module;

  public HardwareModule_ProvidesHardwareServiceFactory(HardwareModule module) {
    this.module = module;
  }

  @Override
  public HardwareService get() {
    // Each get calls the module anew; the component wraps this factory in DoubleCheck so that the
    // rest of the graph shares one service.
    return providesHardwareService(module);
  }

  public static HardwareModule_ProvidesHardwareServiceFactory create(HardwareModule module) {
    return new HardwareModule_ProvidesHardwareServiceFactory(module);
  }

  public static HardwareService providesHardwareService(HardwareModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesHardwareService());
  }
}
