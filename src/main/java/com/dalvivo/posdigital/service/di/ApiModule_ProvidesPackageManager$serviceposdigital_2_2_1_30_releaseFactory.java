/*
 * Exposes the ApiModule's package-manager method as a Factory<PackageManager> that depends on a
 * Context provider. Each get first resolves a Context from that provider and then passes it to the
 * module. A null result from the module throws through checkNotNullFromProvides.
 */
package com.dalvivo.posdigital.service.di;

import android.content.Context;
import android.content.pm.PackageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvidesPackageManager$serviceposdigital_2_2_1_30_releaseFactory implements Factory<PackageManager> {
  private final ApiModule module;

  private final Provider<Context> contextProvider;

  public ApiModule_ProvidesPackageManager$serviceposdigital_2_2_1_30_releaseFactory(
      ApiModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PackageManager get() {
    // Nothing is cached, so the context lookup and the module call both repeat on every get.
    return providesPackageManager$serviceposdigital_2_2_1_30_release(module, contextProvider.get());
  }

  public static ApiModule_ProvidesPackageManager$serviceposdigital_2_2_1_30_releaseFactory create(
      ApiModule module, Provider<Context> contextProvider) {
    // The component passes in its unmemoized context provider, so each get also reruns the
    // module's context method.
    return new ApiModule_ProvidesPackageManager$serviceposdigital_2_2_1_30_releaseFactory(module, contextProvider);
  }

  public static PackageManager providesPackageManager$serviceposdigital_2_2_1_30_release(
      ApiModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesPackageManager$serviceposdigital_2_2_1_30_release(context));
  }
}
