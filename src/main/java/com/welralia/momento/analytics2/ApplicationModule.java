/*
 * Supplies the Application binding by reading AppModule.getApp() on each get(); create() builds
 * the factory, and the static methods let callers obtain the value without one.
 */
package com.welralia.momento.analytics2;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule implements Factory<Application> {
  private final AppModule module;

  public ApplicationModule(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideInstance(module);
  }

  public static Application provideInstance(AppModule module) {
    return proxyProvideApplication(module);
  }

  public static ApplicationModule create(AppModule module) {
    return new ApplicationModule(module);
  }

  public static Application proxyProvideApplication(AppModule instance) {
    // A null from getApp() throws NullPointerException with this message instead of letting null
    // reach the Application-dependent factories.
    return Preconditions.checkNotNull(instance.getApp(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
