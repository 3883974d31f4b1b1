/*
 * Builds a LedBinder around a Led obtained from its provider. Each get() call reads the provider
 * and calls the LedBinder constructor through newInstance, with no module method in between.
 */
package com.dalvivo.posdigital.service.led;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LedBinder_Factory implements Factory<LedBinder> {
  private final Provider<Led> ledProvider;

  public LedBinder_Factory(Provider<Led> ledProvider) {
    this.ledProvider = ledProvider;
  }

  @Override
  public LedBinder get() {
    return newInstance(ledProvider.get());
  }

  public static LedBinder_Factory create(Provider<Led> ledProvider) {
    return new LedBinder_Factory(ledProvider);
  }

  public static LedBinder newInstance(Led led) {
    return new LedBinder(led);
  }
}
