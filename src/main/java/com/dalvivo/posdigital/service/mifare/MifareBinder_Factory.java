/*
 * Builds a MifareBinder around a Mifare from its provider. get() reads the provider on each call
 * and wraps the value via newInstance, which calls the MifareBinder constructor directly.
 */
package com.dalvivo.posdigital.service.mifare;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MifareBinder_Factory implements Factory<MifareBinder> {
  private final Provider<Mifare> mifareProvider;

  public MifareBinder_Factory(Provider<Mifare> mifareProvider) {
    this.mifareProvider = mifareProvider;
  }

  @Override
  public MifareBinder get() {
    return newInstance(mifareProvider.get());
  }

  public static MifareBinder_Factory create(Provider<Mifare> mifareProvider) {
    return new MifareBinder_Factory(mifareProvider);
  }

  public static MifareBinder newInstance(Mifare mifare) {
    return new MifareBinder(mifare);
  }
}
