/*
 * Builds an InfoBinder around an Info taken from a provider. get() reads the provider once per
 * call and passes the value to newInstance, which calls the InfoBinder constructor directly with
 * no module involved.
 */
package com.dalvivo.posdigital.service.info;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InfoBinder_Factory implements Factory<InfoBinder> {
  private final Provider<Info> returnInfoProvider;

  public InfoBinder_Factory(Provider<Info> returnInfoProvider) {
    this.returnInfoProvider = returnInfoProvider;
  }

  @Override
  public InfoBinder get() {
    return newInstance(returnInfoProvider.get());
  }

  public static InfoBinder_Factory create(Provider<Info> returnInfoProvider) {
    return new InfoBinder_Factory(returnInfoProvider);
  }

  public static InfoBinder newInstance(Info returnInfo) {
    return new InfoBinder(returnInfo);
  }
}
