/*
 * Builds a CameraBinder around a Camera. Each get call takes a Camera from the stored provider and
 * passes it to newInstance, which calls the constructor.
 */
package com.dalvivo.posdigital.service.camera;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CameraBinder_Factory implements Factory<CameraBinder> {
  private final Provider<Camera> cameraProvider;

  public CameraBinder_Factory(Provider<Camera> cameraProvider) {
    this.cameraProvider = cameraProvider;
  }

  @Override
  public CameraBinder get() {
    return newInstance(cameraProvider.get());
  }

  public static CameraBinder_Factory create(Provider<Camera> cameraProvider) {
    return new CameraBinder_Factory(cameraProvider);
  }

  /**
   * Takes the Camera directly, for callers that already hold one.
   */
  public static CameraBinder newInstance(Camera camera) {
    return new CameraBinder(camera);
  }
}
