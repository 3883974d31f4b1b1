/*
 * Exposes the ApiModule's context method as a Factory<Context>. Both get and the static helper
 * call the module and reject a null result through checkNotNullFromProvides. Nothing is cached
 * here, so each get asks the module again.
 */
package com.dalvivo.posdigital.service.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory implements Factory<Context> {
  private final ApiModule module;

  public ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return providesContext$serviceposdigital_2_2_1_30_release(module);
  }

  public static ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory create(
      ApiModule module) {
    return new ApiModule_ProvidesContext$serviceposdigital_2_2_1_30_releaseFactory(module);
  }

  // The component also calls this directly to obtain a Context without going through a Provider.
  public static Context providesContext$serviceposdigital_2_2_1_30_release(ApiModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesContext$serviceposdigital_2_2_1_30_release());
  }
}
