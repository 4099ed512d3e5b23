/*
 * Reads the MomentoRepository from the AppModule captured at creation, routing get() through
 * provideInstance() to the proxy method that performs the call and the null check.
 */
package com.welralia.momento.analytics2;

import com.welralia.momento.repository.MomentoRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the MomentoRepository binding, taken from AppModule.provideRepository() on every get().
 */
public final class PreferencesModule implements Factory<MomentoRepository> {
  private final AppModule module;

  public PreferencesModule(AppModule module) {
    this.module = module;
  }

  @Override
  public MomentoRepository get() {
    return provideInstance(module);
  }

  public static MomentoRepository provideInstance(AppModule module) {
    return proxyProvideRepository(module);
  }

  public static PreferencesModule create(AppModule module) {
    return new PreferencesModule(module);
  }

  /**
   * A null from provideRepository() throws NullPointerException with this message; nothing is
   * cached here, which is why AppComponentImpl wraps this factory in DoubleCheck.
   */
  public static MomentoRepository proxyProvideRepository(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
