/*
 * Turns the HardwareModule's camera method into a Factory<Camera> fed by a HardwareService
 * provider. Every get resolves the service and goes through the static providesCamera, which
 * rejects a null module result through checkNotNullFromProvides.
 */
package com.dalvivo.posdigital.service.di;

import com.dalvivo.posdigital.service.camera.Camera;
import com.dalvivo.posdigital.service.service.HardwareService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HardwareModule_ProvidesCameraFactory implements Factory<Camera> {
  private final HardwareModule module;

  private final Provider<HardwareService> hardwareServiceProvider;

  public HardwareModule_ProvidesCameraFactory(HardwareModule module,
      Provider<HardwareService> hardwareServiceProvider) {
    this.module = module;
    this.hardwareServiceProvider = hardwareServiceProvider;
  }

  @Override
  public Camera get() {
    // No result is kept, so each get asks the module for a camera again.
    return providesCamera(module, hardwareServiceProvider.get());
  }

  public static HardwareModule_ProvidesCameraFactory create(HardwareModule module,
      Provider<HardwareService> hardwareServiceProvider) {
    return new HardwareModule_ProvidesCameraFactory(module, hardwareServiceProvider);
  }

  // Called directly by the component's camera method with the memoized hardware service.
  public static Camera providesCamera(HardwareModule instance, HardwareService hardwareService) {
    return Preconditions.checkNotNullFromProvides(instance.providesCamera(hardwareService));
  }
}
